/*
 * Shows a doctor's profile and the questions the doctor has answered, loaded by a doctor id taken
 * from the intent. onCreate binds the views, adds a back button and a "发现" button that opens
 * WenZhenListActivity, shows the loading state, registers getData as the helper's load command and
 * fetches once. On success the callback fills the text fields and the avatar. It then rebuilds the
 * question list, one inflated row per AskModel, with the question as plain text and the answer as
 * HTML in a WebView. Tapping the wen_zhen view opens AddWenZhenActivity for the same doctor.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.dalnotra.qob.network.model.AskModel;
import com.dalnotra.qob.network.model.DoctorInfoProtocol;
import com.dalnotra.qob.ui.MyActionBar;

/**
 * 家庭医生医生信息页面
 */
public class DoctorInfoActivity extends BaseActivity {


    private TextView nameView;
    private LinearLayout askLayout;
    private TextView titleView;
    private TextView memoView;
    private TextView companyView;
    private TextView goodAtView;
    private TextView wenZhenView;
    private TextView departmentView;
    private TextView wenZhenCountView;

    private ImageView imgView;

    private String doctorId;

    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    public static final String PARAMS_KEY_DOCTOR_ID = "doctorId";

    private MyActionBar myActionBar;

    /**
     * Reacts only to the wen_zhen view and passes doctorId on under the same extra key, so the
     * next screen reads it the same way.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.wen_zhen:
                    Intent intent = new Intent();
                    intent.putExtra(PARAMS_KEY_DOCTOR_ID, doctorId);
                    intent.setClass(DoctorInfoActivity.this, AddWenZhenActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Wraps an answer fragment in a full page whose viewport matches the device width with zoom
     * disabled, and whose images shrink to fit; for example, a 1200px-wide image is scaled down to
     * the WebView's width. bodyHTML is inserted as is.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_doctor_info_layout);
        myActionBar = (MyActionBar)findViewById(R.id.actionbar);
        myActionBar.setTitle("医生详情");
        wenZhenCountView = (TextView)findViewById(R.id.wen_zhen_count);
        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoctorInfoActivity.this.finish();
            }
        });
        myActionBar.setConfirmText("发现", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DoctorInfoActivity.this, WenZhenListActivity.class);
                startActivity(intent);
            }
        });


        nameView = (TextView)findViewById(R.id.name);
        askLayout = (LinearLayout)findViewById(R.id.ask_layout);
        titleView = (TextView)findViewById(R.id.title);
        memoView = (TextView)findViewById(R.id.memo);
        goodAtView = (TextView)findViewById(R.id.goodAt);

        companyView = (TextView)findViewById(R.id.company);

        wenZhenView = (TextView)findViewById(R.id.wen_zhen);
        departmentView = (TextView)findViewById(R.id.department);

        wenZhenView.setOnClickListener(listener);

        imgView = (ImageView)findViewById(R.id.img);

        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);

        // Null when the starting intent has no such extra.
        doctorId = getIntent().getStringExtra(PARAMS_KEY_DOCTOR_ID);

        defaultLayoutLoadingHelper.showLoading();
        // Registers getData as the helper's load command, so anything the helper triggers through
        // it reissues the same request.
        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {
            @Override
            public void exe() {
                getData();
            }
        });
        getData();
    }

    public void getData() {
        // Concatenating with "" always yields a String; a null id becomes the text "null".
        NetController.getInstance().getDoctorInfo(""+doctorId, callback);
    }

    private BaseController.BaseCallBack<DoctorInfoProtocol> callback = new BaseController.BaseCallBack<DoctorInfoProtocol>() {
        @Override
        public void onSuccess(DoctorInfoProtocol result) {
            defaultLayoutLoadingHelper.showContent();
            // Every field read below dereferences result.doctorModel, so a success response must
            // carry it.
            String name = result.doctorModel.doctorName;
            String department =result.doctorModel.department;
            String goodAt = result.doctorModel.goodAt;
            String title = result.doctorModel.title;
            String memo = result.doctorModel.memo;
            String company = result.doctorModel.hospital;
            String ico = result.doctorModel.ico;

            myActionBar.setTitle(name);

            goodAtView.setText(goodAt);
            // Label plus count; for example, askNum 12 displays as "问问 12".
            wenZhenCountView.setText("问问 "+result.doctorModel.askNum);
            titleView.setText(title);
            memoView.setText(memo);
            companyView.setText(company);
            nameView.setText(name);
            departmentView.setText(department);

            ImageLoader.getInstance().displayImage(ico, imgView, MyApp.defaultOptions);

            // Clearing first keeps a repeated success, such as a reload, from duplicating rows.
            askLayout.removeAllViews();
            // A null or empty list leaves the question section empty.
            if (result.list != null && result.list.size() > 0) {
                for(AskModel model : result.list) {
                    View itemView = DoctorInfoActivity.this.getLayoutInflater().inflate(R.layout.doctory_info_ask_item, null);
                    TextView askView = (TextView)itemView.findViewById(R.id.ask);
                    WebView answerView = (WebView)itemView.findViewById(R.id.answer);
                    answerView.getSettings().setDefaultTextEncodingName("utf-8");
                    askView.setText(model.content);

                    // TEXT_AUTOSIZING exists only from KitKat (API 19) on, so earlier versions
                    // fall back to NORMAL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        answerView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                    } else {
                        answerView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    }
                    // Handed over as UTF-8 text as it is, so that non-ASCII answer text and '%' or
                    // '#' render correctly.
                    answerView.loadDataWithBaseURL(null, getHtmlData(model.answer), "text/html", "utf-8", null);

                    // Rows are appended in the order the server listed them.
                    askLayout.addView(itemView);
                }
            }
        }

        @Override
        public void onFail(DoctorInfoProtocol result, int errNo) {
            // Any failure replaces the whole screen with the error layout, even after content was
            // shown.
            defaultLayoutLoadingHelper.showError();
        }
    };


}
