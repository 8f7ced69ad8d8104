/*
 * Shows one information item, fetched by the id passed in the starting intent. onCreate binds the
 * views, puts the layout helper into its loading state and then requests the item. The callback
 * field then either fills the title, publish date and web view, or switches to the error layout.
 * The body arrives as an HTML fragment, which getHtmlData wraps into a full page sized to the
 * screen. The views must be bound before getData runs, because the callback writes to them.
 */
package com.dalnotra.qob.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.InformationInfoProtocol;
import com.dalnotra.qob.ui.MyActionBar;

public class InformationInfoActivity extends BaseActivity {

	/**
	 * Intent extra key under which callers pass the item id; it is read once in onCreate.
	 */
	public static final String PARAMS_KEY_INFORMATION_ID = "informationId";
	
	private String informationId;
	
	// UI
	private MyActionBar myActionBar;
	private WebView contentView;
	private TextView titleView;
	private TextView pubDateView;
	private ImageView imageView;
	private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_info);
		
		myActionBar = (MyActionBar) findViewById(R.id.actionbar);
		myActionBar.setTitle("资讯详情");
		myActionBar.showBackImage(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageView = (ImageView) findViewById(R.id.img);
		imageView.setVisibility(View.GONE);
		// The helper switches among the main, no-data and loading layouts inside the root view. It
		// must exist before showLoading below and before any callback arrives.
		defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
		
		// This is null if the extra is absent, and it is passed to the request unchanged.
		informationId = getIntent().getStringExtra(PARAMS_KEY_INFORMATION_ID);
		
		defaultLayoutLoadingHelper.showLoading();
		titleView = (TextView)findViewById(R.id.title);
		pubDateView = (TextView)findViewById(R.id.pub_date);
		contentView = (WebView)findViewById(R.id.content);
		contentView.getSettings().setDefaultTextEncodingName("utf-8");
		// TEXT_AUTOSIZING exists only from API 19, so older devices fall back to the NORMAL layout
		// algorithm.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
		    contentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else{
			contentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); 
		}
		// Called last, so every view field the callback touches is already assigned.
		getData();
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {

			default:
				break;
			}
		}
	};
	
	public void getData() {
		NetController.getInstance().getInformationInfo(informationId, callback);
	}
	
	private BaseController.BaseCallBack<InformationInfoProtocol> callback = new BaseController.BaseCallBack<InformationInfoProtocol>() {

		@Override
		public void onSuccess(InformationInfoProtocol protocol) {
			// The loading layout is swapped for the main one first; title, date and body all come
			// from protocol.informationModel.
			defaultLayoutLoadingHelper.showContent();
			String content = protocol.informationModel.content;
			String pubDate = protocol.informationModel.pubDate;
			titleView.setText(protocol.informationModel.title);
			// The body fragment is wrapped into a full page first. loadDataWithBaseURL takes the
			// string itself as content, not as a URL.
			contentView.loadDataWithBaseURL(null, getHtmlData(content), "text/html", "utf-8", null);
			pubDateView.setText(pubDate);
		}
		
		@Override
		public void onFail(InformationInfoProtocol protocol, int errNo) {
			defaultLayoutLoadingHelper.showError();
		}
		
	};
	
	/**
	 * Builds html, then head, then body around the fragment. The viewport fixes the width to the
	 * device and turns off zoom. The img rule caps images at 100% width with proportional height,
	 * so a picture wider than the screen is scaled down to fit.
	 */
	private String getHtmlData(String bodyHTML) {
	    String head = "<head><meta name=\"viewport\" content=\"width=device-width, " +
	    		"initial-scale=1.0, user-scalable=no\"> " +
	    		"<style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
	    return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}
	


}
