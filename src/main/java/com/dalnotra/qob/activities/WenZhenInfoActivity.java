/*
 * Shows one question-and-answer record. onCreate binds the views, reads the record id from the
 * launching Intent and shows the loading layout before getData asks NetController for the record.
 * The shared callback then either switches to content and fills in the doctor's name, title,
 * hospital, question text and icon, or switches to the error layout. The answer HTML goes through
 * getHtmlData into a WebView. Any attached images become tappable thumbnails, each opening a photo
 * pager on that single image.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.DoctorAskInfoProtocol;
import com.dalnotra.qob.network.model.PhotoListProtocol;
import com.dalnotra.qob.network.model.PhotoModel;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.ui.roundedimageview.RoundedImageView;

public class WenZhenInfoActivity extends BaseActivity {

	private MyActionBar myActionBar;
	private TextView askView;
	private WebView answerView;
	private TextView nameView;
	private TextView positionView;
	private TextView hospitalView;
	private ImageView imgView;

	/**
	 * Intent extra key for the record id; it is read with getStringExtra, so the value put under
	 * it must be a String.
	 */
	public static final String PARAMS_KEY_WEN_ZHEN_ID = "wenzhenId";
	private String wenzhenId;
	private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
	private ImageView askImageView;
	LinearLayout observerContentLayout;
	private View answerInfoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wen_zhen_info_layout);
		myActionBar = (MyActionBar) findViewById(R.id.actionbar);
		myActionBar.setTitle("问问详情");

		myActionBar.showBackImage(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The action bar's confirm text opens the user's own question list in
		// MyWenZhenListActivity.
		myActionBar.setConfirmText("我的问问", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WenZhenInfoActivity.this, MyWenZhenListActivity.class);
				startActivity(intent);
			}
		});

		askView = (TextView) findViewById(R.id.ask);
		answerView = (WebView) findViewById(R.id.answer);
		nameView = (TextView) findViewById(R.id.name);
		positionView = (TextView) findViewById(R.id.position);
		hospitalView = (TextView) findViewById(R.id.hospital);

		imgView = (ImageView) findViewById(R.id.img);
		observerContentLayout = (LinearLayout) findViewById(R.id.observer_content_layout);
		answerInfoLayout = findViewById(R.id.answer_info_layout);

		// The helper is given the ids of the content, no-data and loading layouts; showLoading,
		// showContent and showError below switch among them.
		defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout,
				R.id.no_data_layout, R.id.loading_layout);
		// If the extra is missing this is null, and the string concatenation in getData then sends
		// the text "null" as the id.
		wenzhenId = getIntent().getStringExtra(PARAMS_KEY_WEN_ZHEN_ID);
		defaultLayoutLoadingHelper.showLoading();
		getData();
	}

	@SuppressWarnings("deprecation")
	private BaseController.BaseCallBack<DoctorAskInfoProtocol> callback = new BaseController.BaseCallBack<DoctorAskInfoProtocol>() {

		@Override
		public void onSuccess(DoctorAskInfoProtocol protocol) {
			defaultLayoutLoadingHelper.showContent();
			String ico = protocol.ico;
			nameView.setText(protocol.doctorName);
			positionView.setText(protocol.title);
			hospitalView.setText(protocol.hospital);
			askView.setText(protocol.content);

			// Encoding and layout are set before the load so they apply to it.
			answerView.getSettings().setDefaultTextEncodingName("utf-8");
			// TEXT_AUTOSIZING exists only from KitKat (API 19) on, so older devices fall back to
			// NORMAL.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				answerView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
			} else {
				answerView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			}
			// The answer is wrapped by getHtmlData and loaded as UTF-8 HTML with no base URL.
			answerView.loadDataWithBaseURL(null, getHtmlData(protocol.answer), "text/html", "utf-8", null);

			if (TextUtils.isEmpty(protocol.image)) {
			}
			if (!protocol.imageList.isEmpty()) {
				// The row is emptied before one item is inflated and added per image, and its
				// hidden parent is then made visible.
				observerContentLayout.removeAllViews();
				findViewById(R.id.observer_content_layout_father).setVisibility(View.VISIBLE);
				for (int i = 0; i < protocol.imageList.size(); i++) {
					LinearLayout userItemLayout = (LinearLayout) getLayoutInflater().inflate(
							R.layout.image_layout_item, null);
					RoundedImageView imageView = (RoundedImageView) userItemLayout.findViewById(R.id.img);
					// Declared final so that each item's click listener captures the URL of its
					// own image.
					final String baseImage = protocol.imageList.get(i).imageUrl;
					ImageLoader.getInstance().displayImage(baseImage, imageView, MyApp.defaultOptions);
					observerContentLayout.addView(userItemLayout);
					userItemLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(WenZhenInfoActivity.this, PhotosViewPagerActivity.class);
							// The pager receives a list holding only the tapped image, with the
							// fixed id "1" and index 0, so it shows that one photo and not the
							// whole set.
							PhotoListProtocol photoListProtocol = new PhotoListProtocol();
							PhotoModel phm = new PhotoModel();
							phm.id = "1" ;
							phm.photo = baseImage ;
							photoListProtocol.list.add(phm);
							intent.putExtra(PhotosViewPagerActivity.PROTOCOL_KEY, photoListProtocol);
							intent.putExtra(PhotosViewPagerActivity.INDEX_KEY, 0);
							WenZhenInfoActivity.this.startActivity(intent);
						}
					});
				}
			}

			// TextUtils.isEmpty treats both null and "" as empty, so the answer section is hidden
			// in either case.
			if (TextUtils.isEmpty(protocol.answer)) {
			    answerInfoLayout.setVisibility(View.GONE);
			} else {
			    answerInfoLayout.setVisibility(View.VISIBLE);
			}

			// The doctor's icon goes through the same display options as the thumbnails.
			ImageLoader.getInstance().displayImage(ico, imgView, MyApp.defaultOptions);
		}

		@Override
		public void onFail(DoctorAskInfoProtocol protocol, int errNo) {
			defaultLayoutLoadingHelper.showError();
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {

			}
		}
	};

	/**
	 * Adds a device-width viewport and an img rule capping images at 100% width, so wide pictures
	 * fit the WebView; for example, "<p>hi</p>" becomes
	 * "<html><head>…</head><body><p>hi</p></body></html>".
	 */
	private String getHtmlData(String bodyHTML) {
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

	public void getData() {
		// Issues the single request; its reply arrives in callback.
		NetController.getInstance().getDoctorAskInfo("" + wenzhenId, callback);
	}
}
