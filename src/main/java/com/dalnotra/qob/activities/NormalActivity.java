/*
 * Shows a screen with only an action bar titled "我" and a loading helper built over the layout's
 * main, no-data and loading views; nothing here loads data or changes the helper's state.
 */
package com.dalnotra.qob.activities;

import android.os.Bundle;
import android.view.View;

import com.dalnotra.qob.R;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.ui.MyActionBar;

public class NormalActivity extends BaseActivity {
	private MyActionBar myActionBar;
	private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal);
		myActionBar = (MyActionBar)findViewById(R.id.actionbar);
		myActionBar.setTitle("我");
		defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
	}
	

	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			}
		}
	};
	
}
