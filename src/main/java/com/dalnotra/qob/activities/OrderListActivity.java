/*
 * Shows a paged, searchable list of orders for one of five order types, chosen by an intent extra.
 * getData asks the server for the current type, search key, page size and page number. The request
 * goes through latest, so only the newest reply reaches callback. callback then replaces or
 * appends adapter rows, advances pageNumber and switches between the empty, content and error
 * views. Loads start from onCreate, search edits, pull down (page 1), pull up (next page), the
 * loading helper's retry command and a BuyFinishEvent. The adapter draws each order with its
 * product rows and the actions its order type allows.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.OrderItemModel;
import com.dalnotra.qob.network.model.OrderListModel;
import com.dalnotra.qob.network.model.OrderListProtocol;
import com.dalnotra.qob.network.model.event.BuyFinishEvent;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class OrderListActivity extends BaseActivity {
    /**
     * Intent extra key read in onCreate; its int value should be one of the five order-type
     * constants below.
     */
    public static final String PARAMS_KEY_TYPE = "order_type";

    private MyActionBar actionBar;

    /**
     * Order-type values; each one picks a title in getTitleText, a request in getData and the
     * buttons getView shows.
     */
    public static final int ALL = 0;
    public static final int PAY_ORDER = 1;
    public static final int ACCESS_ORDER = 2;
    public static final int COMPLETE_ORDER = 3;
    public static final int CANCEL_ORDER = 4;
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
    private PullToRefreshListView mPullRefreshListView;
    private MyListAdapter mAdapter = new MyListAdapter();
    /**
     * One-based number of the next page to request. Every refresh resets it to 1, and callback
     * raises it after each page it renders.
     */
    private int pageNumber = 1;
    private int pageSize= 10;
    /**
     * Gives each request its callback; only the reply to the latest one reaches callback.
     */
    private BaseController.LatestCallBack<OrderListProtocol> latest = new BaseController.LatestCallBack<OrderListProtocol>();
    ListView actualListView;
    private EditText searchView;
    private LinearLayout noDataLayout;
    private ProgressBar progressBar;
    private Handler handler = new Handler();
    /**
     * Search text sent with every request; it stays empty until the user types.
     */
    private String key = "";
    /**
     * Only a starting value; onCreate replaces it from the intent before anything reads it.
     */
    private int orderType = PAY_ORDER;

    /**
     * While a reply is handled, pageNumber still holds the page that was requested, so pageNumber
     * == 1 marks a fresh load.
     */
    private BaseController.BaseCallBack<OrderListProtocol> callback = new BaseController.BaseCallBack<OrderListProtocol>() {
        @Override
        public void onSuccess(OrderListProtocol protocol) {
            defaultLayoutLoadingHelper.showContent();
            // An empty first page hides the list and shows the no-data layout; pageNumber is not
            // advanced on this path.
            if (pageNumber == 1 && protocol.orderListModelArrayList.isEmpty()) {
                noDataLayout.setVisibility(View.VISIBLE);
                mPullRefreshListView.setVisibility(View.INVISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                mPullRefreshListView.setVisibility(View.VISIBLE);
                // Example: a refresh sets pageNumber to 1, the reply replaces all rows and
                // pageNumber becomes 2; a pull up then asks for page 2, appends it and leaves 3.
                if (pageNumber == 1) {
                    mAdapter.setList(protocol.orderListModelArrayList);
                } else {
                    // A later page with rows is appended. An empty later page leaves the rows as
                    // they are and shows a toast instead.
                    if (!protocol.orderListModelArrayList.isEmpty()) {
                        mAdapter.addList(protocol.orderListModelArrayList);
                    } else {
                        ToastUtil.showToast("\u5df2\u7ecf\u5230\u5e95\u4e86");
                        pageNumber--;   // with the step below, the empty page is asked for again
                    }
                }
                pageNumber++;
                mAdapter.notifyDataSetChanged();
            }
            // Reached on both branches, so the pull spinner and the search progress bar stop even
            // when nothing changed.
            mPullRefreshListView.onRefreshComplete();
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFail(OrderListProtocol protocol, int errNo) {
            // Only a failed first page swaps to the error layout. A failed later page keeps the
            // rows already shown, and pageNumber is unchanged, so the next pull up asks for the
            // same page.
            if (pageNumber == 1) {
                defaultLayoutLoadingHelper.showError();
            }
            mPullRefreshListView.onRefreshComplete();
            progressBar.setVisibility(View.GONE);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Every edit stores the new key and restarts from page 1, so each keystroke sends a
            // request; latest drops replies to all but the last one.
            key = s.toString();
            // Posting runs the request as a later message on the handler's looper instead of
            // inside the text-change callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    getData(true);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_layout);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
        searchView = (EditText) findViewById(R.id.text_search);
        progressBar = (ProgressBar) findViewById(R.id.text_progress_bar);
        searchView.addTextChangedListener(textWatcher);
        actionBar = (MyActionBar) findViewById(R.id.actionbar);
        actionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This must be read before getTitleText and getData use orderType. A missing extra means
        // PAY_ORDER.
        orderType = getIntent().getIntExtra(PARAMS_KEY_TYPE, PAY_ORDER);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(false);
            }
        });
        noDataLayout = (LinearLayout)findViewById(R.id.no_data);
        noDataLayout.setVisibility(View.GONE);
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });
        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mAdapter);
        actualListView.setDividerHeight(0);

        // The helper switches the root between the main, no-data and loading layouts. It stays on
        // loading until the first reply, and its retry command reruns the first-page load.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();
        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {
            @Override
            public void exe() {
                defaultLayoutLoadingHelper.showLoading();
                getData(true);
            }
        });
        // Set only after orderType is read, since getTitleText depends on it.
        actionBar.setTitle(getTitleText());
        // Registration makes EventBus deliver onEvent(BuyFinishEvent); onDestroy unregisters so
        // events stop once the activity is gone.
        EventBus.getDefault().register(this);
        getData(true);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Maps orderType to a title; an unknown value keeps the default text set on the first line.
     */
    private String getTitleText() {
        String text = "\u8ba2\u5355";
        switch (orderType) {
            case ALL:
                text = "\u6240\u6709\u7684\u8ba2\u5355";
                break;
            case PAY_ORDER:
                text = "\u5f85\u4ed8\u6b3e\u8ba2\u5355";
                break;
            case ACCESS_ORDER:
                text = "\u5f85\u8bc4\u4ef7\u8ba2\u5355";
                break;
            case COMPLETE_ORDER:
                text = "\u5df2\u5b8c\u6210\u8ba2\u5355";
                break;
            case CANCEL_ORDER:
                text = "\u5df2\u53d6\u6d88\u8ba2\u5355";
                break;
            default:
                break;
        }
        return text;
    }


    /**
     * With isRefresh false the request uses pageNumber as callback left it. An orderType outside
     * the five constants sends no request, so neither callback method runs.
     */
    public void getData(boolean isRefresh) {
        if (isRefresh) {
            pageNumber = 1;
        }
        // A reply to an older request (an earlier search key, say) is dropped, so it is neither
        // appended as a later page nor shown over the newer results.
        BaseController.BaseCallBack<OrderListProtocol> reply = latest.wrap(callback);
        switch (orderType) {
            case ALL:
                NetController.getInstance().getPayAllOrderList(key, pageSize, pageNumber, reply);
                break;
            case PAY_ORDER:
                NetController.getInstance().getPayOrderList(key, pageSize, pageNumber, reply);
                break;
            case ACCESS_ORDER:
                NetController.getInstance().getAssessOrderlist(key, pageSize, pageNumber, reply);
                break;
            case COMPLETE_ORDER:
                NetController.getInstance().getCompleteOrderList(key,pageSize, pageNumber, reply);
                break;
            case CANCEL_ORDER:
                NetController.getInstance().getCancelOrderList(key, pageSize, pageNumber, reply);
                break;
            default:
                break;
        }
    }

    /**
     * EventBus finds this handler by its name and parameter type; a finished purchase reloads the
     * list from page 1.
     */
    public void onEvent(BuyFinishEvent event) {
        getData(true);
    }

    /**
     * Holds the row's subviews on its tag so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        public TextView orderCodeView;//订单号
        public TextView allPriceView;
        public TextView cancelView;//取消订单
        public TextView payView;
        public LinearLayout orderItemLayout;
    }

    class MyListAdapter extends BaseAdapter {
        /**
         * Rows in display order. setList replaces them and addList extends them; the caller must
         * call notifyDataSetChanged after either one.
         */
        private LinkedList<OrderListModel> listItems = new LinkedList<OrderListModel>();

        public MyListAdapter() {

        }

        public void setList(List<OrderListModel> list) {
            listItems.clear();
            listItems.addAll(list);
        }

        public void addList(List<OrderListModel> list) {
            listItems.addAll(list);
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // comes back from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.order_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.orderCodeView = (TextView) convertView.findViewById(R.id.order_code);
                viewHolder.allPriceView = (TextView) convertView.findViewById(R.id.all_price);
                viewHolder.cancelView = (TextView) convertView.findViewById(R.id.cancel);
                viewHolder.payView = (TextView) convertView.findViewById(R.id.pay);
                viewHolder.orderItemLayout = (LinearLayout) convertView.findViewById(R.id.order_item_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final OrderListModel model = (OrderListModel) getItem(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(OrderListActivity.this, ProductInfoActivity.class);
                    startActivity(intent);
                }
            });
            // Reset on every bind before the type check, because a recycled view keeps the
            // visibility from its last bind.
            viewHolder.cancelView.setVisibility(View.GONE);
            switch (orderType) {
                case PAY_ORDER:
                    viewHolder.cancelView.setVisibility(View.VISIBLE);
                    viewHolder.cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgressDialog();
                            // Cancels by order code. On success the list reloads from page 1; on
                            // failure the server's error detail is toasted. The dialog is
                            // dismissed on both paths.
                            NetController.getInstance().cancelOrder(model.productOrderModel.orderCode, new BaseController.BaseCallBack<NormalProtocol>() {
                                @Override
                                public void onSuccess(NormalProtocol protocol) {
                                    dismissDialog();
                                    ToastUtil.showToast("\u5df2\u7ecf\u53d6\u6d88\u8be5\u8ba2\u5355");
                                    getData(true);
                                }

                                @Override
                                public void onFail(NormalProtocol protocol, int errNo) {
                                    ToastUtil.showToast(protocol.getErrorDetail());
                                    dismissDialog();
                                }
                            });
                        }
                    });
                    break;
                default:break;
            }
            viewHolder.orderCodeView.setText("\u8ba2\u5355\uff1a" + model.productOrderModel.orderCode);
            final String orderCode = model.productOrderModel.orderCode;
            // "0.00" forces two decimals, e.g. "12.5" becomes "12.50". parseDouble throws on a
            // null or non-numeric amount string.
            DecimalFormat myFormat = new DecimalFormat("0.00");
            String displayAllPrice = myFormat.format(Double.parseDouble(model.productOrderModel.totalAmount));
            viewHolder.allPriceView.setText(displayAllPrice);
            // Clears the product rows left by the order this view showed before, then inflates one
            // product row per item.
            viewHolder.orderItemLayout.removeAllViews();
            for (final OrderItemModel orderItemModel : model.orderItemModelList) {
                View orderItemLayout = getLayoutInflater().inflate(R.layout.order_list_item_product_item, null);
                viewHolder.orderItemLayout.addView(orderItemLayout);
                TextView nameView = (TextView) orderItemLayout.findViewById(R.id.name);
                TextView priceView = (TextView) orderItemLayout.findViewById(R.id.price);
                TextView amountView = (TextView) orderItemLayout.findViewById(R.id.amount);
                ImageView imageView = (ImageView) orderItemLayout.findViewById(R.id.img);

                nameView.setText(orderItemModel.productName);
                String displayPrice = myFormat.format(Double.parseDouble(orderItemModel.productPrice));
                priceView.setText("\uffe5" + displayPrice);
                amountView.setText("\u6570\u91cf:" + orderItemModel.amount );
                // Universal Image Loader fetches the image asynchronously with the app's default
                // display options.
                ImageLoader.getInstance().displayImage(orderItemModel.imageUrl, imageView, MyApp.defaultOptions);
                TextView remarkView = (TextView) orderItemLayout.findViewById(R.id.remark);
                // The remark link shows only for ACCESS_ORDER and opens AddProductCommentActivity
                // with the product id and order code. Other types use INVISIBLE, which keeps the
                // link's space in the layout.
                if (orderType == ACCESS_ORDER) {
                    remarkView.setVisibility(View.VISIBLE);
                    remarkView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString(AddProductCommentActivity.PARAMS_KEY_PRODUCT_ID, orderItemModel.productId);
                            bundle.putString(AddProductCommentActivity.PARAMS_KEY_ORDER_NO,orderCode);
                            intent.putExtras(bundle);
                            intent.setClass(OrderListActivity.this, AddProductCommentActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    remarkView.setVisibility(View.INVISIBLE);
                }

                // The pay button shows only on PAY_ORDER rows.
                if (orderType == PAY_ORDER) {
                    viewHolder.payView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.payView.setVisibility(View.GONE);
                }
                // Setting this replaces the row listener set earlier in getView, so tapping an
                // order with items opens OrderInfoActivity. PAY_ORDER rows also pass the
                // pay-button flag.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra(OrderInfoActivity.PARAMS_KEY_ORDER_ID, model.productOrderModel.orderCode);
                        switch (orderType) {
                            case PAY_ORDER:
                                intent.putExtra(OrderInfoActivity.PARAMS_KEY_HAS_PAY_BUTTON, true);
                                break;
                            default:break;
                        }
                        intent.setClass(OrderListActivity.this, OrderInfoActivity.class);
                        startActivity(intent);
                    }
                });
                // Opens the same order screen with the same extras as a tap on the row.
                viewHolder.payView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra(OrderInfoActivity.PARAMS_KEY_ORDER_ID, model.productOrderModel.orderCode );
                        switch (orderType) {
                            case PAY_ORDER:
                                intent.putExtra(OrderInfoActivity.PARAMS_KEY_HAS_PAY_BUTTON, true);
                                break;
                            default:break;
                        }
                        intent.setClass(OrderListActivity.this, OrderInfoActivity.class);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }
    }
}
