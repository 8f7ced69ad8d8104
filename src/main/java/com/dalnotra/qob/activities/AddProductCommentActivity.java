/*
 * Lets the user rate and review a bought product. onCreate reads the product id and the order
 * number from the intent and sets the rating bar to five stars. The submit button then sends the
 * rating, the text and the order number through NetController. On success it posts a
 * BuyFinishEvent on the default EventBus and closes; on failure it shows a toast and keeps the
 * form for another try.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.event.BuyFinishEvent;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;

import de.greenrobot.event.EventBus;

public class AddProductCommentActivity extends BaseActivity {

    public static final String PARAMS_KEY_ORDER_NO = "order_no";

    public static final String PARAMS_KEY_PRODUCT_ID = "product_id";

    private MyActionBar myActionBar;

    private EditText titleView;

    private RatingBar ratingBar;

    private String productId;

    private String orderNo;

    private View submitView;

    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_product_comment_layout);
        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("评价");
        productId = getIntent().getStringExtra(PARAMS_KEY_PRODUCT_ID);
        orderNo = getIntent().getStringExtra(PARAMS_KEY_ORDER_NO);
        // An empty or absent product id closes the screen. orderNo is not checked and may be null
        // when it is sent.
        if (TextUtils.isEmpty(productId)) {
            finish();
        }
        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(
                getRootView(), R.id.main_layout, R.id.no_data_layout,
                R.id.loading_layout);
        defaultLayoutLoadingHelper.showContent();

        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        // Starts at five full stars, so a user who only types text submits a rating of 5.
        ratingBar.setRating(5);
        titleView = (EditText) findViewById(R.id.title);
        submitView = findViewById(R.id.submit);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(titleView.getText().toString())) {
                    ToastUtil.showToast("内容不能为空");
                } else {
                    // The float rating is cut to a whole number before it is sent: 4.5 stars
                    // becomes "4", and the default 5.0 becomes "5".
                    String rate = "" + (int) ratingBar.getRating();
                    showProgressDialog();
                    NetController.getInstance().addProductComment(productId, rate, titleView.getText().toString(), orderNo, new BaseController.BaseCallBack<NormalProtocol>() {
                        @Override
                        public void onSuccess(NormalProtocol protocol) {
                            dismissDialog();
                            ToastUtil.showToast("评论添加成功");
                            // Posted before finish(), so any EventBus subscriber to BuyFinishEvent
                            // is told a comment was added.
                            EventBus.getDefault().post(new BuyFinishEvent());
                            finish();
                        }

                        @Override
                        public void onFail(NormalProtocol protocol, int errNo) {
                            // On failure the text and the rating stay in place, so the user can
                            // tap submit again.
                            dismissDialog();
                            ToastUtil.showToast("评论添加失败");
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

}
