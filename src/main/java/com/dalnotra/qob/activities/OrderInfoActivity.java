/*
 * Shows one order fetched by its id and lets the buyer pay for it while it is still in status 1.
 * onCreate reads the intent extras, binds the views, shows the loading layout and requests the
 * order. The callback fills in the buyer details, prices, memo and product rows, and for status 1
 * reveals the pay button and makes the address row tappable. Paying first sends the chosen address
 * and memo with modifyOrder, then opens a PayHelper dialog; a reported Alipay or WeChat success is
 * checked with the server before finishBuy moves on to the finish screen.
 */
package com.dalnotra.qob.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.AddressModel;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.OrderInfoProtocol;
import com.dalnotra.qob.network.model.OrderItemModel;
import com.dalnotra.qob.network.model.ProductModel;
import com.dalnotra.qob.network.model.event.BuyFinishEvent;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;
import com.dalnotra.qob.utils.pay.PayHelper;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderInfoActivity extends BaseActivity {
    /**
     * Intent extra keys a caller uses to start this screen; the order id is required for the
     * request in getOrderInfo.
     */
    public static final String PARAMS_KEY_ORDER_ID = "order_id";
    public static final String PARAMS_KEY_HAS_PAY_BUTTON = "has_pay_button";

    private static final String TAG = OrderInfoActivity.class.getSimpleName();

    private String orderId;
    /**
     * Read in onCreate with a default of false when the caller leaves the extra out.
     */
    private boolean hasPayButton;


    private ImageView headerView;
    private LinearLayout productListLayout;
    private TextView userNameView;
    private TextView chengjiaoTimeView;
    private TextView addressView;
    private TextView phoneView;
    private EditText markView;
    private TextView markView1;

    private TextView priceView;
    private TextView price1View;
    private TextView price2View;

    private TextView payOrderCodeView;
    private TextView wuLiuCodeView;

    private View payWay;

    private View myLayout;

    private Button payButton;

    /**
     * The most recent successful response, assigned at the start of onSuccess before any of its
     * fields are read.
     */
    private OrderInfoProtocol orderInfoProtocol;

    private TextView payTypeView;

    private MyActionBar myActionBar;

    /**
     * Switches between the main, no-data and loading layouts found by id under the root view.
     */
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    /**
     * Created anew on each successful modifyOrder call and released in onDestroy, so at most one
     * helper stays alive.
     */
    PayHelper payHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_info_layout);
        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("查看订单");
        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderInfoActivity.this.finish();
            }
        });
        orderId = getIntent().getStringExtra(PARAMS_KEY_ORDER_ID);
        hasPayButton = getIntent().getBooleanExtra(PARAMS_KEY_HAS_PAY_BUTTON, false);

        headerView = (ImageView) findViewById(R.id.header);
        productListLayout = (LinearLayout) findViewById(R.id.product_list_layout);
        userNameView = (TextView) findViewById(R.id.name);
        chengjiaoTimeView = (TextView) findViewById(R.id.cheng_jiao_time);
        addressView = (TextView) findViewById(R.id.address);
        phoneView = (TextView) findViewById(R.id.phone);
        markView = (EditText) findViewById(R.id.mark);
        markView1 = (TextView) findViewById(R.id.mark1);

        priceView = (TextView) findViewById(R.id.price);
        price1View = (TextView) findViewById(R.id.price1);
        price2View = (TextView) findViewById(R.id.price2);

        payOrderCodeView = (TextView) findViewById(R.id.order_code);
        wuLiuCodeView = (TextView) findViewById(R.id.wu_liu_code);


        payWay = findViewById(R.id.pay_way);

        myLayout = findViewById(R.id.my_layout);

        // Built before showLoading is called, so the loading layout is visible while the request
        // runs.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);

        defaultLayoutLoadingHelper.showLoading();

        payButton = (Button) findViewById(R.id.submit);

        // INVISIBLE rather than GONE keeps the button's space in the layout, so the page does not
        // shift when onSuccess shows it for status 1.
        payButton.setVisibility(View.INVISIBLE);
        payButton.setOnClickListener(listener);

        // Runs last, after every view the callback writes to has been looked up.
        getOrderInfo();
    }

    /**
     * Product rows of the order; onSuccess replaces this list with the response's list and
     * initProductList draws from it.
     */
    public ArrayList<OrderItemModel> list = new ArrayList<OrderItemModel>();

    /**
     * Shared by every getOrderInfo call; each success rebinds all fields, so a repeated load
     * overwrites the screen rather than adding to it.
     */
    private BaseController.BaseCallBack<OrderInfoProtocol> callback = new BaseController.BaseCallBack<OrderInfoProtocol>() {
        @Override
        public void onSuccess(OrderInfoProtocol data) {
            dismissDialog();
            orderInfoProtocol = data;
            defaultLayoutLoadingHelper.showContent();
            payOrderCodeView.setText(orderId);
            wuLiuCodeView.setText(orderInfoProtocol.productOrderModel.expressNumber);
            ImageLoader.getInstance().displayImage(orderInfoProtocol.productOrderModel.ico, headerView, MyApp.defaultOptions);
            phoneView.setText(data.productOrderModel.mobile);
            userNameView.setText(data.productOrderModel.userName);
            addressView.setText(data.productOrderModel.address);
            markView.setText(data.productOrderModel.memo);

            markView1.setText(data.productOrderModel.memo);

            chengjiaoTimeView.setText(data.productOrderModel.updateTime);

            DecimalFormat myFormat = new DecimalFormat("0.00");
            // totalAmount arrives as text and is parsed, then formatted with two decimals, e.g.
            // "12.5" becomes "￥12.50" and "3" becomes "￥3.00". A value that cannot be parsed
            // throws NumberFormatException here.
            String displayAllPrice = "￥" + myFormat.format(Double.parseDouble(data.productOrderModel.totalAmount));
            priceView.setText(displayAllPrice);
            // The middle price line is always shown as zero; the first and last lines both show
            // the total.
            price1View.setText("￥0.00");
            price2View.setText(displayAllPrice);

            // Seeded from the loaded order so payOrder always has a name, address and phone,
            // even if the user never picks a new address. The pay button stays hidden until this
            // runs, so payOrder cannot be reached while addressModel is still null.
            addressModel = new AddressModel();
            addressModel.address = data.productOrderModel.address;
            addressModel.phone = data.productOrderModel.mobile;
            addressModel.userName = data.productOrderModel.userName;


            list = data.list;

            // Only status 1 lets the user pay, tap the address row to change it, and see the
            // arrow. Both branches show the read-only memo and hide the editable one, so
            // payOrder sends back the memo that was loaded.
            if(orderInfoProtocol.productOrderModel.ostatus==1){
                payButton.setVisibility(View.VISIBLE);
                myLayout.setOnClickListener(listener);
                markView1.setVisibility(View.VISIBLE);
                markView.setVisibility(View.GONE);
                findViewById(R.id.jian_tou).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.jian_tou).setVisibility(View.INVISIBLE);
                markView1.setVisibility(View.VISIBLE);
                markView.setVisibility(View.GONE);
            }

            // Called after list has been replaced, so the rows match this response.
            initProductList();
        }

        @Override
        public void onFail(OrderInfoProtocol data, int errId) {
            defaultLayoutLoadingHelper.showError();
        }
    };

    public void initProductList() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        productListLayout.removeAllViews();
        for (final OrderItemModel orderItemModel : list) {
            // Inflated without a parent, so the row's layout params are supplied explicitly when
            // it is added below.
            ViewGroup productLayoutItemLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.buy_product_info_item, null);
            TextView productNameView = (TextView) productLayoutItemLayout.findViewById(R.id.product_name);
            TextView productCountView = (TextView) productLayoutItemLayout.findViewById(R.id.product_count);

            ImageView productImageView = (ImageView) productLayoutItemLayout.findViewById(R.id.product_img);

            productNameView.setText(orderItemModel.productName);
            // Appending "" turns the count into a string, so setText takes it as text and not as a
            // resource id.
            productCountView.setText(orderItemModel.amount + "");

            Double.parseDouble(orderItemModel.money);
            ImageLoader.getInstance().displayImage(orderItemModel.imageUrl, productImageView, MyApp.defaultOptions);

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.CENTER_HORIZONTAL;
            productListLayout.addView(productLayoutItemLayout, p);

            // orderItemModel is final in the loop, so each row's listener opens the product it was
            // built for.
            productLayoutItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(OrderInfoActivity.this, ProductInfoActivity.class);
                    intent.putExtra(ProductInfoActivity.PARAMS_PRODUCT_ID_KEY, orderItemModel.productId);
                    intent.putExtra(ProductInfoActivity.PARAMS_PRODUCT_NAME_KEY, orderItemModel.productName);
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Shared by the pay button and the address row and routed by view id; the address row only
     * gets it when the order is in status 1.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.submit:
                    payOrder();
                    break;
                case R.id.my_layout:
                    Intent intent = new Intent();
                    intent.setClass(OrderInfoActivity.this, UserAddressListActivity.class);
                    // The address list is expected to return an AddressModel under the "model"
                    // extra, read in onActivityResult.
                    startActivityForResult(intent, requestCode);
                    break;
            }
        }
    };

    /**
     * Request code 12 matches the address picker's result to this screen.
     */
    private final int requestCode = 12;

    @Override
    protected void onActivityResult(int requestCode_, int resultCode, Intent data) {
        super.onActivityResult(requestCode_, resultCode, data);
        if (requestCode == requestCode_) {
            if (resultCode == Activity.RESULT_OK) {
                // A picked address replaces the one seeded from the order, and the next payOrder
                // call sends it. A cancelled pick or any other request code leaves both the model
                // and the views unchanged.
                addressModel = (AddressModel) data.getSerializableExtra("model");
                userNameView.setText(addressModel.userName);
                phoneView.setText(addressModel.phone);
                addressView.setText(addressModel.address);
            }
        }
    }


    /**
     * Asks for the order by the id from the intent; the result arrives in callback.
     */
    public void getOrderInfo() {
        NetController.getInstance().getOrderInfo(orderId, callback);
    }


    /**
     * Releases the payment helper, if one was created, when this screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payHelper != null) {
            payHelper.onDestroy();
        }
    }

    public void payOrder() {
        // Sends the current address, either loaded or picked, with the memo text from markView.
        // Payment only starts once this update succeeds.
        NetController.getInstance().modifyOrder(orderId, addressModel.userName, addressModel.address, addressModel.phone, markView.getText().toString(), new BaseController.BaseCallBack<NormalProtocol>() {
            @Override
            public void onSuccess(NormalProtocol data) {
                dismissDialog();
                // An earlier tap's helper is released first, or its WeChat receiver checks this
                // payment a second time.
                if (payHelper != null) {
                    payHelper.onDestroy();
                }
                // The helper is bound to this activity and order id before its listener is set and
                // the dialog shown.
                payHelper = new PayHelper(OrderInfoActivity.this);
                payHelper.setOrderId(orderId);
                payHelper.setPaymenyListener(new PayHelper.CPaymenyListener() {
                    @Override
                    public void success(PayHelper.PayStatus object, int way) {
                        // The way code picks the server check: 2 for Alipay, 3 for WeChat Pay. Any
                        // other code does nothing.
                        switch (way) {
                            // Alipay
                            case 2:
                                NetController.getInstance().payCheckForZhiFuBao(orderId, new BaseController.BaseCallBack<NormalProtocol>() {
                                    @Override
                                    public void onSuccess(NormalProtocol data) {
                                        dismissDialog();
                                        // Success is only announced after the server check for
                                        // this order succeeds, not on the payment SDK's report
                                        // alone.
                                        ToastUtil.showToast("支付成功");
                                        finishBuy();
                                    }

                                    @Override
                                    public void onFail(NormalProtocol data, int errId) {
                                        dismissDialog();
                                        ToastUtil.showToast(data.getErrorDetail());
                                    }
                                });
                                break;
                            // WeChat Pay
                            case 3:
                                NetController.getInstance().payCheckForWeiXin(orderId, new BaseController.BaseCallBack<NormalProtocol>() {
                                    @Override
                                    public void onSuccess(NormalProtocol data) {
                                        dismissDialog();
                                        ToastUtil.showToast("支付成功");
                                        finishBuy();
                                    }

                                    @Override
                                    public void onFail(NormalProtocol data, int errId) {
                                        dismissDialog();
                                        ToastUtil.showToast(data.getErrorDetail());
                                    }
                                });
                                break;
                        }
                    }

                    @Override
                    public void failed(PayHelper.PayStatus object) {
                    }

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void ignore() {
                    }
                });
                // Shown last, after the order id and listener are set, so every choice made in the
                // dialog reaches the listener above.
                payHelper.showPayDialog();
            }

            @Override
            public void onFail(NormalProtocol data, int errId) {
                // If the order update fails, no payment dialog opens and a generic failure toast
                // is shown.
                ToastUtil.showToast("订单处理失败");
            }
        });
    }

    /**
     * Builds the intent for the finish screen with the order id, posts a BuyFinishEvent to the
     * default EventBus, starts the finish screen and closes this one, so going back does not
     * return to the paid order.
     */
    private void finishBuy() {
        Intent intent = new Intent();
        intent.setClass(OrderInfoActivity.this, BuyFinishActivity.class);
        intent.putExtra(BuyFinishActivity.PARAMS_ORDER_ID, orderId);

        EventBus.getDefault().post(new BuyFinishEvent());

        startActivity(intent);
        finish();
    }

    /**
     * Set from the loaded order in onSuccess and replaced by a picked address in onActivityResult;
     * payOrder reads its name, address and phone.
     */
    private AddressModel addressModel;

    /**
     * Pairs a product with its count held as text; being Serializable, it can be passed as an
     * intent extra.
     */
    public static class BuyProductModelInfo implements Serializable {
        ProductModel productModel;
        String productCount;

        public BuyProductModelInfo(ProductModel productModel, String productCount) {
            this.productModel = productModel;
            this.productCount = productCount;
        }
    }
}
