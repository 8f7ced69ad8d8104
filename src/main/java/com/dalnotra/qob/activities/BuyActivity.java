/*
 * Runs checkout for a list of products handed in through the Intent. The screen shows the user's
 * profile and a priced product list, takes an order note, and lets the user pick another address.
 * onCreate shows the loading layout and asks NetController for the profile. On success the
 * callback fills the name, phone and address fields and only then builds the product list and
 * totals. Submitting reads those fields back, creates the order, and opens a PayHelper dialog. A
 * server-confirmed payment ends in finishBuy, which posts BuyFinishEvent.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.AddOrderProtocol;
import com.dalnotra.qob.network.model.AddressModel;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.ProductModel;
import com.dalnotra.qob.network.model.UserInfoProtocol;
import com.dalnotra.qob.network.model.event.BuyFinishEvent;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;
import com.dalnotra.qob.utils.pay.PayHelper;
import com.dalnotra.qob.utils.pay.PayResult;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class BuyActivity extends BaseActivity {
    /**
     * Intent extra key for an ArrayList of BuyProductModelInfo; onCreate casts whatever is stored
     * under it without checking.
     */
    public static final String PARAMS_KEY_BUY_PRODUCT_LIST = "product_list";

    private static final String TAG = "BuyActivity";
    private MyActionBar myActionBar;
    private ImageView headerView;
    private View myLayout;
    private TextView  userNameView;
    private TextView  addressView;
    private TextView  phoneView;
    private TextView  markView;
    private LinearLayout productListLayout;
    private TextView     priceView;
    private TextView     price1View;
    private TextView     price2View;
    private View         payWay;
    private Button       payButton;

    /**
     * Read once in onCreate and iterated by both initProductList and createOrder, so a missing
     * extra makes either of them throw.
     */
    private ArrayList<BuyProductModelInfo> productModelInfoArrayList;
    private UserInfoProtocol userInfoProtocol;
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
    /**
     * Set only by onActivityResult; the picked values are also copied into the text views, and
     * those views are what createOrder submits.
     */
    private AddressModel addressModel;
    /**
     * Tags the address-list request so that onActivityResult ignores results from any other
     * request.
     */
    private final int requestCode = 12;
    private BaseController.BaseCallBack<UserInfoProtocol> callback = new BaseController.BaseCallBack<UserInfoProtocol>() {
        @Override
        public void onSuccess(UserInfoProtocol protocol) {
            dismissDialog();
            userInfoProtocol = protocol;
            defaultLayoutLoadingHelper.showContent();
            userNameView.setText(protocol.userInfoMode.userName);
            phoneView.setText(protocol.userInfoMode.phone);
            addressView.setText(protocol.userInfoMode.address);

            ImageLoader.getInstance().displayImage(protocol.userInfoMode.imageUrl, headerView, MyApp.defaultOptions);
            // The product list and prices are built only after the profile arrives, so they stay
            // empty while loading or after a failure.
            initProductList();
        }

        @Override
        public void onFail(UserInfoProtocol protocol, int errNo) {
            // No retry is started here, and initProductList is not called, so the error layout
            // stays until the screen is reopened.
            defaultLayoutLoadingHelper.showError();
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            Intent intent;
            switch (id) {
                case R.id.submit:
                    createOrder();
                    break;
                case R.id.all_my_layout:
                    intent = new Intent();
                    intent.setClass(BuyActivity.this, UserAddressListActivity.class);
                    // The chosen address comes back through onActivityResult with this same
                    // request code.
                    startActivityForResult(intent, requestCode);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy);

        // 更改Actionbar的样式
        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("购买");
        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Unchecked cast; the caller must store an ArrayList (not another List type) of
        // BuyProductModelInfo under this key.
        productModelInfoArrayList = (ArrayList<BuyProductModelInfo>) getIntent().getSerializableExtra(PARAMS_KEY_BUY_PRODUCT_LIST);

        headerView = (ImageView) findViewById(R.id.header);
        productListLayout = (LinearLayout) findViewById(R.id.product_list_layout);
        userNameView = (TextView) findViewById(R.id.name);
        addressView = (TextView) findViewById(R.id.address);
        phoneView = (TextView) findViewById(R.id.phone);
        markView = (TextView) findViewById(R.id.mark);
        priceView = (TextView) findViewById(R.id.price);
        price1View = (TextView) findViewById(R.id.price1);
        price2View = (TextView) findViewById(R.id.price2);
        payWay = findViewById(R.id.pay_way);
        myLayout = findViewById(R.id.all_my_layout);
        myLayout.setOnClickListener(listener);
        payButton = (Button) findViewById(R.id.submit);
        payButton.setOnClickListener(listener);

        // The helper switches among the main, no-data and loading layouts; loading stays visible
        // until the profile callback shows content or the error layout.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();
        getUserInfo();
    }

    /**
     * Rebuilds one row per product and sums count times unit price. Example: count "2" at "12.5"
     * plus count "1" at "3" gives 25.0 + 3.0 = 28.0, shown as "￥28.00". An empty list shows ￥0.00,
     * and a count or price that is not numeric throws NumberFormatException.
     */
    public void initProductList() {
        double allPrice = 0;

        // Clearing first keeps a repeated call from adding a second copy of every row.
        productListLayout.removeAllViews();
        for (BuyProductModelInfo buyProductModelInfo : productModelInfoArrayList) {
            ViewGroup productLayoutItemLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.buy_product_info_item, null);
            TextView productNameView = (TextView) productLayoutItemLayout.findViewById(R.id.product_name);
            TextView productCountView = (TextView) productLayoutItemLayout.findViewById(R.id.product_count);
            ImageView productImageView = (ImageView) productLayoutItemLayout.findViewById(R.id.product_img);
            productNameView.setText(buyProductModelInfo.productModel.productName);
            productCountView.setText(buyProductModelInfo.productCount + "");
            double productPrice = Double.parseDouble(buyProductModelInfo.productModel.productPrice);
            // The count must parse as an int; a value like "1.5" throws NumberFormatException,
            // while the price may have decimals.
            allPrice += (Integer.parseInt(buyProductModelInfo.productCount) * productPrice);
            ImageLoader.getInstance().displayImage(buyProductModelInfo.productModel.imageUrl, productImageView, MyApp.defaultOptions);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.CENTER_HORIZONTAL;
            productListLayout.addView(productLayoutItemLayout, p);
        }

        // The "0.00" pattern always prints two decimals, so 28.0 becomes "28.00" and 0 becomes
        // "0.00".
        DecimalFormat myFormat = new DecimalFormat("0.00");
        String displayAllPrice = myFormat.format(allPrice);
        priceView.setText("￥" + displayAllPrice);
        // price1 is always ￥0.00, and price2 repeats the product total.
        price1View.setText("￥0.00");
        price2View.setText("￥" + displayAllPrice);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled picker returns a result code other than RESULT_OK
        // and must leave the profile values in place. On success, data must carry an AddressModel
        // under "model".
        if (this.requestCode == requestCode && resultCode == RESULT_OK) {
            addressModel = (AddressModel) data.getSerializableExtra("model");
            userNameView.setText(addressModel.userName);
            phoneView.setText(addressModel.phone);
            addressView.setText(addressModel.address);
        }
    }

    public void getUserInfo() {
        NetController.getInstance().getUserInfo(callback);
    }


    private String orderId;

    /**
     * Opens the completion screen with the order code, tells EventBus subscribers the purchase is
     * done, then closes checkout so Back does not return to it.
     */
    private void finishBuy() {
        Intent intent = new Intent();
        intent.setClass(BuyActivity.this, BuyFinishActivity.class);
        intent.putExtra(BuyFinishActivity.PARAMS_ORDER_ID, orderId);
        startActivity(intent);
        EventBus.getDefault().post(new BuyFinishEvent());
        finish();
    }

    /**
     * Encodes the products as id, "B", count, "A" per item. Example: id 7 with count 2 and id 9
     * with count 1 give "7B2A9B1A". The progress dialog is shown before validation, so each
     * rejecting branch must dismiss it. Name, phone and address are checked in that order, and
     * only the first empty one is reported.
     */
    public void createOrder() {
        String memo = markView.getText().toString();
        String productInfo = "";
        for (BuyProductModelInfo buyProductModelInfo : productModelInfoArrayList) {
            productInfo += buyProductModelInfo.productModel.id + "B" + buyProductModelInfo.productCount + "A";
        }
        showProgressDialog();
        String userName = userNameView.getText().toString();
        String phone = phoneView.getText().toString();
        String address = addressView.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            dismissDialog();
            ToastUtil.showToast("用户名不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            dismissDialog();
            ToastUtil.showToast("手机号不能为空");
        } else if (TextUtils.isEmpty(address)) {
            dismissDialog();
            ToastUtil.showToast("地址不能为空");
        } else {
            // The order is created before any payment. The returned orderCode becomes orderId and
            // is what both pay-check calls and BuyFinishActivity use.
            NetController.getInstance().addOrder(userName, address, phone, memo, productInfo, new BaseController.BaseCallBack<AddOrderProtocol>() {
                @Override
                public void onSuccess(final AddOrderProtocol protocol) {
                    ToastUtil.showToast("订单生成成功" + protocol.orderCode);
                    orderId = protocol.orderCode;
                    dismissDialog();
                    // Kept in a field so onDestroy can release it. An earlier order's helper is
                    // released first, or its WeChat receiver takes this payment's answer as its own.
                    if (payHelper != null) {
                        payHelper.onDestroy();
                    }
                    payHelper = new PayHelper(BuyActivity.this);
                    payHelper.setOrderId(protocol.orderCode);
                    payHelper.setPaymenyListener(new PayHelper.CPaymenyListener() {
                        @Override
                        public void success(PayHelper.PayStatus object, int type) {
                            // The type code picks the server check: 2 goes to payCheckForZhiFuBao
                            // and 3 to payCheckForWeiXin. Any other type does nothing, and only a
                            // confirmed check reaches finishBuy.
                            switch (type) {
                                case 2:
                                    NetController.getInstance()
                                            .payCheckForZhiFuBao(protocol.orderCode, new BaseController.BaseCallBack<NormalProtocol>() {
                                                @Override
                                                public void onSuccess(NormalProtocol protocol) {
                                                    dismissDialog();
                                                    ToastUtil.showToast("支付成功");
                                                    finishBuy();
                                                }

                                                @Override
                                                public void onFail(NormalProtocol protocol, int errNo) {
                                                    dismissDialog();
                                                    // The check failed on the server, so the user stays
                                                    // here; pressing submit again calls addOrder again
                                                    // and creates a new order.
                                                    ToastUtil.showToast(protocol.getErrorDetail());
                                                }
                                            });

                                    break;
                                case 3:
                                    NetController.getInstance().payCheckForWeiXin(protocol.orderCode, new BaseController.BaseCallBack<NormalProtocol>() {
                                        @Override
                                        public void onSuccess(NormalProtocol protocol) {
                                            dismissDialog();
                                            ToastUtil.showToast("支付成功");
                                            finishBuy();
                                        }

                                        @Override
                                        public void onFail(NormalProtocol protocol, int errNo) {
                                            dismissDialog();
                                            ToastUtil.showToast(protocol.getErrorDetail());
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
                    payHelper.showPayDialog();
                }

                @Override
                public void onFail(AddOrderProtocol protocol, int errNo) {
                    dismissDialog();
                    ToastUtil.showToast(protocol.getErrorDetail());
                }
            });
        }
    }

    /**
     * Runs Alipay's PayTask.pay on a new thread because it blocks until the payment UI returns.
     * The raw result string is posted to mHandler under SDK_PAY_FLAG so it is handled on the main
     * thread.
     */
    public void pay() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BuyActivity.this);
                String result = alipay.pay("partner=\"PARTNER_ID_PLACEHOLDER\"&seller_id=\"PARTNER_ID_PLACEHOLDER\"&out_trade_no=\"201508040000291108\"&subject=\"示例商品\"&body=\"示例商品\"&total_fee=\"25\"&notify_url=\"http://pay.example/pay/notify/direct/56/3/1101/\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&sign=\"SIGN_PLACEHOLDER\"&sign_type=\"RSA\"");

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Message code for a raw PayTask result, which is parsed by PayResult in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Message code whose obj is shown directly in a toast.
     */
    private static final int SDK_CHECK_FLAG = 2;

    private Handler handler = new Handler();

    /**
     * Created without a Looper argument during construction, so it binds to the main thread and
     * handleMessage can touch views and call finishBuy.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast("支付成功");
                        finishBuy();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast("结果确认中");

                        } else {
                            // 其他值就可以判断为支付失败
                            ToastUtil.showToast("支付失败");

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    ToastUtil.showToast("检查结果为:" + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Holds the current order's PayHelper; createOrder replaces it for each new order, and
     * onDestroy releases the last one.
     */
    PayHelper payHelper;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no order was created, so the release is skipped.
        if (payHelper != null) {
            payHelper.onDestroy();
        }
    }

    /**
     * Serializable so the list can travel as an Intent extra; the ProductModel it holds must be
     * Serializable too, or putting the extra fails at runtime. productCount is a String that
     * initProductList parses as an int.
     */
    public static class BuyProductModelInfo implements Serializable {
        ProductModel productModel;
        String       productCount;

        public BuyProductModelInfo(ProductModel productModel, String productCount) {
            this.productModel = productModel;
            this.productCount = productCount;
        }
    }
}
