/*
 * Shows the user's shopping cart as a pull-to-refresh list. Every load fetches the whole cart from
 * NetController; the adapter keeps only items whose product name contains the search text and
 * marks them all selected, and updateView then refreshes the total price, the checkout count and
 * the empty or content layout. Row buttons change an item's quantity on the server and update the
 * local model only once the server accepts. A long press offers deletion, which reloads the cart.
 * Checkout hands the selected products and amounts to BuyActivity, and a BuyFinishEvent from the
 * event bus triggers another reload.
 */
package com.dalnotra.qob.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.CartModel;
import com.dalnotra.qob.network.model.CartProtocol;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.event.BuyFinishEvent;
import com.dalnotra.qob.network.model.event.UpdateCartEvent;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CartActivity extends BaseActivity {

    private EditText searchView;
    private ProgressBar progressBar;
    private TextView countPriceView;
    private PullToRefreshListView mPullRefreshListView;
    ListView actualListView;
    private MyActionBar actionBar;
    private MyListAdapter mAdapter = new MyListAdapter();
    /**
     * Reset to 1 on refresh and raised on pull-up. The cart request does not take it, so its only
     * reader is onFail, which shows the error layout only when it is 1.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * Created while the activity is built on the main thread, so runnables posted to it touch
     * views on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Current search text. setList keeps only items whose name contains it, and updateView uses
     * its emptiness to choose between the empty layout and a possibly empty list.
     */
    private String key = "";
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
    private TextView jieSuanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_layout);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
        searchView = (EditText) findViewById(R.id.text_search);
        progressBar = (ProgressBar) findViewById(R.id.text_progress_bar);
        countPriceView = (TextView) findViewById(R.id.count_price);
        jieSuanView = (TextView) findViewById(R.id.goto_jiesuan);
        jieSuanView.setOnClickListener(listener);
        searchView.addTextChangedListener(textWatcher);
        actionBar = (MyActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("购物车");
        actionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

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

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });
        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mAdapter);
        actualListView.setDividerHeight(0);
        // Switches the screen between the main, no-data and loading layouts found under the root
        // view.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);

        defaultLayoutLoadingHelper.showLoading();
        // The retry command used by the helper shows the loading layout again and reloads from the
        // first page.
        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {
            @Override
            public void exe() {
                defaultLayoutLoadingHelper.showLoading();
                getData(true);
            }
        });
        // Registers for onEvent(BuyFinishEvent); onDestroy unregisters, so the two calls must stay
        // paired.
        EventBus.getDefault().register(this);
        getData(true);
    }

    /**
     * Both directions send the same whole-cart request. isRefresh only changes pageNumber, which
     * decides in onFail whether a failure replaces the screen with the error layout.
     */
    public void getData(boolean isRefresh) {
        if (isRefresh) {
            pageNumber = 1;
        } else {
            pageNumber++;
        }
        NetController.getInstance().getCart(callback);

    }

    /**
     * Shared by every load. On success the adapter list is rebuilt through setList before
     * showContent, and updateView, posted afterwards, may still swap to the empty layout when
     * nothing came back and no search is active.
     */
    private BaseController.BaseCallBack<CartProtocol> callback = new BaseController.BaseCallBack<CartProtocol>() {
        @Override
        public void onSuccess(CartProtocol protocol) {
            dismissDialog();
            mAdapter.setList(protocol.list);

            mAdapter.notifyDataSetChanged();
            defaultLayoutLoadingHelper.showContent();
            mPullRefreshListView.onRefreshComplete();
            progressBar.setVisibility(View.GONE);
            updateView();
        }

        @Override
        public void onFail(CartProtocol protocol, int errNo) {
            dismissDialog();
            // Only a failed refresh (first load, retry, pull-down or search edit) shows the error
            // layout; a failed pull-up leaves the current list in place.
            if (pageNumber == 1) {
                defaultLayoutLoadingHelper.showError();
            }
            mPullRefreshListView.onRefreshComplete();
            progressBar.setVisibility(View.GONE);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit re-fetches the whole cart, and filtering by key happens locally in setList
            // when the response arrives. Posting through the handler defers the reload until the
            // current input event has finished.
            key = editable.toString();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    getData(true);
                }
            });
        }
    };
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.goto_jiesuan:
                    // getSelectCount sums the amounts of selected items, not the number of items,
                    // so two selected items with amounts 2 and 3 give 5. Zero means nothing is
                    // selected.
                    if (mAdapter.getSelectCount() <= 0) {
                        ToastUtil.showToast("请选择商品");
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(CartActivity.this, BuyActivity.class);
                    Bundle bundle = new Bundle();
                    // Only selected items go to BuyActivity, each as its product plus its amount
                    // written as a string.
                    bundle.putSerializable(BuyActivity.PARAMS_KEY_BUY_PRODUCT_LIST, mAdapter.getBuyProductModelInfoList());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Holds the filtered cart items and their selection flags. The checkout list, price and count
     * methods read only selected items, so a selection change must be followed by updateView to
     * keep the footer in step.
     */
    class MyListAdapter extends BaseAdapter {

        /**
         * Kept as the same list instance for the adapter's life; setList clears and refills it.
         */
        private LinkedList<CartModel> listItems = new LinkedList<CartModel>();

        public MyListAdapter() {
        }

        public ArrayList<BuyActivity.BuyProductModelInfo> getBuyProductModelInfoList() {
            ArrayList<BuyActivity.BuyProductModelInfo> list = new ArrayList<BuyActivity.BuyProductModelInfo>();
            for (int i = 0; i < listItems.size(); i++) {
                CartModel cartModel = listItems.get(i);
                if (cartModel.isSelect()) {
                    BuyActivity.BuyProductModelInfo buyProductModelInfo = new BuyActivity.BuyProductModelInfo(cartModel.productModel, "" + cartModel.amount);
                    list.add(buyProductModelInfo);
                }
            }
            return list;
        }

        public String countPrice() {
            double allPrice = 0;
            for (int i = 0; i < listItems.size(); i++) {
                CartModel cartModel = listItems.get(i);
                if (cartModel.isSelect()) {
                    allPrice = allPrice + cartModel.countPrice();
                }
            }
            // Always two decimals with a leading zero: selected totals of 12.5 and 3 give "15.50",
            // and no selection gives "0.00".
            DecimalFormat myFormat = new DecimalFormat("0.00");
            return myFormat.format(allPrice);
        }

        public int getSelectCount() {
            int count = 0;
            for (int i = 0; i < listItems.size(); i++) {
                CartModel cartModel = listItems.get(i);
                if (cartModel.isSelect()) {
                    count = count + cartModel.amount;
                }
            }
            return count;
        }

        /**
         * Copies into the existing list so listItems keeps the same reference, keeping only the
         * items whose name holds the search key (all of them when it is empty). Every new item
         * starts selected.
         */
        public void setList(List<CartModel> list) {
            listItems.clear();
            for (CartModel cartModel : list) {
                if (cartModel.productModel.productName.contains(key)) {
                    listItems.add(cartModel);
                }
            }
            // Selection is reset on every load, so a box the user unchecked comes back checked
            // after any refresh, search edit, deletion or finished purchase.
            for (int i = 0; i < listItems.size(); i++) {
                listItems.get(i).setSelect(true);
            }

        }

        /**
         * Changes only the flag; the caller refreshes the footer and rows through updateView.
         */
        public void setSelect(int position, boolean sel) {
            listItems.get(position).setSelect(sel);
        }

        /**
         * The new amount is computed from the model before the request and written back only when
         * the server accepts. A failure leaves the shown amount unchanged and only toasts the
         * server's error detail.
         */
        public void addAmount(final int position) {
            showProgressDialog("加载中");
            final CartModel cartModel = listItems.get(position);
            final int amount = cartModel.amount + 1;
            NetController.getInstance().modifyShoppingCart(cartModel.cartId, amount + "", new BaseController.BaseCallBack<NormalProtocol>() {
                @Override
                public void onSuccess(NormalProtocol protocol) {
                    dismissDialog();
                    cartModel.amount = amount;
                    updateView();
                }

                @Override
                public void onFail(NormalProtocol protocol, int errNo) {
                    ToastUtil.showToast(protocol.getErrorDetail());
                    dismissDialog();
                }
            });
        }

        /**
         * Refuses to go below 1 on the client: at amount 1 the computed 0 shows a toast, and no
         * request or progress dialog is started. Otherwise it works like addAmount.
         */
        public void decreaseAmount(final int position) {
            final CartModel cartModel = listItems.get(position);
            final int amount = cartModel.amount - 1;
            if (amount <= 0) {
                ToastUtil.showToast("数量不能小于1");
                return;
            }
            showProgressDialog("加载中");
            NetController.getInstance().modifyShoppingCart(cartModel.cartId, amount + "", new BaseController.BaseCallBack<NormalProtocol>() {
                @Override
                public void onSuccess(NormalProtocol protocol) {
                    dismissDialog();
                    cartModel.amount = amount;
                    updateView();
                }

                @Override
                public void onFail(NormalProtocol protocol, int errNo) {
                    ToastUtil.showToast(protocol.getErrorDetail());
                    dismissDialog();
                }
            });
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
            // Positions double as ids, so an id belongs to a different item after a reload or a
            // new search.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A fresh view is inflated and its subviews cached in a ViewHolder
            // stored as the tag, while a reused view reads its holder back from the tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.cart_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.price);
                viewHolder.soldAccountView = (TextView) convertView.findViewById(R.id.sold_account);
                viewHolder.picView = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.amountView = (TextView) convertView.findViewById(R.id.amount);
                viewHolder.addAmountView = (ImageView) convertView.findViewById(R.id.add_amount);
                viewHolder.decreaseAmountView = (ImageView) convertView.findViewById(R.id.decrease_amount);
                viewHolder.selectView = (CheckBox) convertView.findViewById(R.id.select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final CartModel cartModel = (CartModel) getItem(position);
            // Every listener is set again on each bind because a recycled row may have shown
            // another item; each one captures this call's position and model.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(CartActivity.this, ProductInfoActivity.class);
                    intent.putExtra(ProductInfoActivity.PARAMS_PRODUCT_ID_KEY, cartModel.productModel.id);
                    intent.putExtra(ProductInfoActivity.PARAMS_PRODUCT_NAME_KEY, cartModel.productModel.productName);
                    startActivity(intent);
                }
            });
            viewHolder.nameView.setText(cartModel.productModel.productName);
            viewHolder.priceView.setText("￥"+cartModel.productModel.productPrice);
            viewHolder.amountView.setText(""+cartModel.amount);
            viewHolder.soldAccountView.setText(cartModel.productModel.soldAccount);
            ImageLoader.getInstance().displayImage(cartModel.productModel.imageUrl, viewHolder.picView);
            // The box only mirrors the model here; a user click, through the listener below, is
            // what writes back to it.
            viewHolder.selectView.setChecked(cartModel.isSelect());
            viewHolder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By the time onClick runs, the CheckBox has already toggled, so isChecked is
                    // the new state.
                    setSelect(position, ((CheckBox) view).isChecked());
                    updateView();
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showSelectDialog(cartModel.cartId);
                    return true;
                }
            });
            viewHolder.addAmountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addAmount(position);
                    // The event is posted as soon as the call returns, before the server has
                    // answered.
                    EventBus.getDefault().post(new UpdateCartEvent());
                }
            });
            viewHolder.decreaseAmountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    decreaseAmount(position);
                    EventBus.getDefault().post(new UpdateCartEvent());
                }
            });
            return convertView;
        }
    }

    /**
     * Posted to the handler so that network callbacks can call it. It recomputes the total and the
     * checkout label, and switches between the empty and content layouts based on the item count;
     * a search with no match keeps the box above an empty list.
     */
    private void updateView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                countPriceView.setText("合计: ￥" + mAdapter.countPrice());
                jieSuanView.setText("去结算("+mAdapter.getSelectCount()+")");
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getCount() == 0 && TextUtils.isEmpty(key)) {
                    defaultLayoutLoadingHelper.showEmpty("暂无商品", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                } else {
                    defaultLayoutLoadingHelper.showContent();
                }
            }
        });

    }

    /**
     * Only the dialog's delete view is wired here: tapping it starts the deletion for targetId and
     * closes the dialog.
     */
    protected void showSelectDialog(final String targetId) {

        //对话框，xml方式

        final Dialog mMsgDialog = getCustomDialog(this, R.layout.delete_product_dialog_layout);

        //自定义dialog内容

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCartItem(targetId);
                mMsgDialog.dismiss();
            }
        };

        View deleteView = mMsgDialog.findViewById(R.id.delete);

        deleteView.setOnClickListener(listener);

        //显示对话框

        mMsgDialog.show();

    }

    /**
     * After the server deletes the item, the whole cart is reloaded from page one instead of the
     * row being removed locally, and other subscribers are told through UpdateCartEvent. On
     * failure the list is left as it is.
     */
    private void deleteCartItem(String cartId) {
        showProgressDialog();
        NetController.getInstance().delShoppingCart(cartId, new BaseController.BaseCallBack<NormalProtocol>() {
            @Override
            public void onSuccess(NormalProtocol protocol) {
                ToastUtil.showToast("删除商品成功");
                dismissDialog();
                getData(true);
                EventBus.getDefault().post(new UpdateCartEvent());
            }

            @Override
            public void onFail(NormalProtocol protocol, int errNo) {
                ToastUtil.showToast(protocol.getErrorDetail());
                dismissDialog();
            }
        });
    }

    /**
     * Subviews of one cart_item row, looked up once per inflated view.
     */
    private class ViewHolder {
        public TextView nameView;
        public TextView priceView;
        public TextView soldAccountView;
        public ImageView picView;
        public TextView amountView;
        public ImageView addAmountView;
        public ImageView decreaseAmountView;
        public CheckBox selectView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * EventBus subscriber found by its onEvent name; a finished purchase reloads the cart from the
     * first page.
     */
    public void onEvent(BuyFinishEvent event){
        getData(true);
    }
}
