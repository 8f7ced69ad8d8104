/*
 * Sets up a screen with the main layout and a loading helper; gotoHomePage opens HomeActivity and
 * finishes this screen, so pressing back does not return here.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dalnotra.qob.R;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;

public class AddBabyActivity extends BaseActivity{

    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
    }


    public void gotoHomePage() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

}
