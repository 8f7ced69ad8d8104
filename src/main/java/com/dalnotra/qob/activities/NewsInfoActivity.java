/*
 * Shows one news item whose id arrives in the intent under PARAMS_KEY_NEWS_ID. onCreate sets up
 * the action bar, loading helper and WebView, then getData asks NetController for the item. On
 * success the title and date go into text views and the body, wrapped by getHtmlData, is loaded
 * into the WebView; on failure the helper shows its error layout.
 */
package com.dalnotra.qob.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NewsInfoProtocol;
import com.dalnotra.qob.ui.MyActionBar;

public class NewsInfoActivity extends BaseActivity {
	private MyActionBar myActionBar;
	private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
	private String newsId;
	public static final String PARAMS_KEY_NEWS_ID = "newsId";
	private WebView contentView;
	private TextView titleView;
	private TextView pubDateView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_info);
		myActionBar = (MyActionBar)findViewById(R.id.actionbar);
		titleView = (TextView)findViewById(R.id.title);
		myActionBar.setTitle("新闻详情");
		myActionBar.showBackImage(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
		newsId = getIntent().getStringExtra(PARAMS_KEY_NEWS_ID);
		defaultLayoutLoadingHelper.showLoading();
		pubDateView = (TextView)findViewById(R.id.pub_date);
		 contentView = (WebView)findViewById(R.id.content);
		// The WebView reads text as UTF-8, the same encoding later passed to loadDataWithBaseURL.
		contentView.getSettings().setDefaultTextEncodingName("utf-8");
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT){
			 contentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		}else{
			contentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		// Called after the version branch, so SINGLE_COLUMN is the algorithm in effect on every
		// version.
		contentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		getData();
	}
	
	
	public void getData() {
		NetController.getInstance().getNewsInfo(newsId, callback);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				default:
					return;
			}
		}
	};
	
	private BaseController.BaseCallBack<NewsInfoProtocol> callback = new BaseController.BaseCallBack<NewsInfoProtocol>() {

		@Override
		public void onSuccess(NewsInfoProtocol protocol) {
			// The loading layout is swapped for the content before the fields are filled.
			defaultLayoutLoadingHelper.showContent();
			String content = protocol.newsModel.content;
			String pubDate=protocol.newsModel.pubDate;
			titleView.setText(protocol.newsModel.title);
			// Handed over as UTF-8 text as it is, so non-ASCII text and '%' or '#' render.
			contentView.loadDataWithBaseURL(null, getHtmlData(content), "text/html", "utf-8", null);
			pubDateView.setText(pubDate);
		}

		@Override
		public void onFail(NewsInfoProtocol protocol, int errNo) {
			defaultLayoutLoadingHelper.showError();
		}
		
	};
	
	 /**
     * Build HTML string from content.
     * 
     * @param bodyHTML HTML body content returned from the server
     * @return A complete HTML document
     */
    private String getHtmlData(String bodyHTML) {
        // The viewport makes the page as wide as the device with no user zoom, and the style caps
        // each image at the body width while keeping its aspect ratio.
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }
	
}
