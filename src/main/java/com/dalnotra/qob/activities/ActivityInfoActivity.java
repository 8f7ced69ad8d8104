/*
 * Loads one activity's details by the id passed in the intent and lets the user join or cancel it
 * from the action bar. onCreate shows the loading layout and calls getData, whose callback fills
 * the image, title, HTML body and date, then calls showButton. showButton labels the button from
 * isJoind. Its click runs a join or a cancel request, and on success reloads through the same
 * getData and callback, which refreshes isJoind and the label. If a load fails, the error layout
 * offers a retry that shows loading and calls getData again.
 */
package com.dalnotra.qob.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController.BaseCallBack;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper.Command;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.ActivityInfoModel;
import com.dalnotra.qob.network.model.ActivityInfoProtocol;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;

public class ActivityInfoActivity extends BaseActivity {
    /**
     * Intent extra key under which callers put the activity id as a string.
     */
    public static final String PARAMS_KEY_ACTIVITY_ID = "activityId";
    /**
     * Registration state taken from the last successful load. It picks the button label in
     * showButton and the join or cancel branch on click.
     */
    private boolean isJoind;
    private String activityId;
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
    private MyActionBar myActionBar;
    private TextView titleView;
    private TextView pubDateView;
    /**
     * Latest loaded model. Its isRegistration field is also flipped locally after a successful
     * join or cancel.
     */
    private ActivityInfoModel activityModel;
    private ImageView imageView;
    private WebView contentView;
    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            int id = arg0.getId();
            switch (id) {

            }
        }
    };

    /**
     * Shared by the first load, the retry command and the reloads after a join or cancel.
     */
    private BaseCallBack<ActivityInfoProtocol> callback = new BaseCallBack<ActivityInfoProtocol>() {
        @Override
        public void onSuccess(ActivityInfoProtocol protocol) {
            defaultLayoutLoadingHelper.showContent();
            dismissDialog();
            activityModel = protocol.activityInfoModel;
            // Must be set before showButton runs at the end of this method, which reads it for the
            // label.
            isJoind = protocol.activityInfoModel.isRegistration;
            String activityIcon = protocol.activityInfoModel.activityPic;
            String activityName = protocol.activityInfoModel.activityName;
            String content = protocol.activityInfoModel.content;
            String pubDate = protocol.activityInfoModel.pubDate;

            ImageLoader.getInstance().displayImage(activityIcon, imageView, MyApp.defaultOptions);
            titleView.setText(activityName);

            // The body is wrapped in a page with a viewport and image-fit style, and handed over
            // as UTF-8 text as it is, so Chinese text and '%' or '#' render.
            contentView.loadDataWithBaseURL(null, getHtmlData(content), "text/html", "utf-8", null);

            pubDateView.setText("发布 : " + pubDate);
            // Runs last, so the button reflects the state just loaded.
            showButton();
        }

        @Override
        public void onFail(ActivityInfoProtocol protocol, int errorNo) {
            // Closes the progress dialog of a reload after a join or cancel, and shows the error
            // layout. Its retry command reloads through getData.
            dismissDialog();
            defaultLayoutLoadingHelper.showError();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("活动详情");
        myActionBar.showBackImage(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Built over the root view with the main, no-data and loading layout ids; showContent,
        // showLoading and showError choose what is visible.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        // No check is made here; the id goes straight to every request this screen sends.
        activityId = getIntent().getStringExtra(PARAMS_KEY_ACTIVITY_ID);
        defaultLayoutLoadingHelper.showLoading();
        // The retry shows the loading layout again before it re-requests, so the error layout does
        // not stay up during the retry.
        defaultLayoutLoadingHelper.setLoadCommand(new Command() {
            @Override
            public void exe() {
                defaultLayoutLoadingHelper.showLoading();
                getData();

            }
        });

        pubDateView = (TextView) findViewById(R.id.pub_date);
        imageView = (ImageView) findViewById(R.id.img);
        contentView = (WebView) findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.title);
        contentView.getSettings().setDefaultTextEncodingName("utf-8");
        // TEXT_AUTOSIZING exists only from KitKat (API 19) on; older versions fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            contentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            contentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // Called after all views are found, because the callback writes into them.
        getData();
    }

    public void getData() {
        NetController.getInstance().getActivityInfo(activityId, callback);
    }

    /**
     * Wraps the body in a full page. The style keeps images within the screen width and lets long
     * unbroken text wrap anywhere. Example: "<p>x</p>" becomes
     * "<html><head>…</head><body><p>x</p></body></html>".
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;} body{word-break:break-all}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    /**
     * Builds a new listener on every call. The label comes from isJoind at call time, while the
     * click reads isJoind again when it happens.
     */
    public void showButton() {
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!isJoind) {
                    showProgressDialog();
                    NetController.getInstance().joinInActivity(activityId, new BaseCallBack<NormalProtocol>() {
                        @Override
                        public void onSuccess(NormalProtocol protocol) {
                            dismissDialog();
                            ToastUtil.showToast("报名成功");
                            // isJoind itself changes only when the reload below succeeds.
                            activityModel.isRegistration = true;
                            // Reopens a progress dialog right after the toast. It covers the
                            // reload, and the load callback closes it on success or failure.
                            showProgressDialog();
                            getData();
                        }

                        @Override
                        public void onFail(NormalProtocol protocol, int errorNo) {
                            dismissDialog();
                            // Shows the server's error detail; nothing is reloaded and the state
                            // stays as it was.
                            ToastUtil.showToast(protocol.getErrorDetail());

                        }
                    });

                } else {
                    showProgressDialog();
                    NetController.getInstance().cancelActivity(activityId, new BaseCallBack<NormalProtocol>() {
                        @Override
                        public void onSuccess(NormalProtocol protocol) {
                            dismissDialog();
                            ToastUtil.showToast("取消报名成功");
                            activityModel.isRegistration = false;
                            showProgressDialog();
                            getData();
                        }

                        @Override
                        public void onFail(NormalProtocol protocol, int errorNo) {
                            dismissDialog();
                            ToastUtil.showToast(protocol.getErrorDetail());

                        }
                    });
                }

            }
        };
        if (isJoind) {
            myActionBar.setConfirmText("取消报名", clickListener);
        } else {

            myActionBar.setConfirmText("马上预约", clickListener);
        }
    }

}
