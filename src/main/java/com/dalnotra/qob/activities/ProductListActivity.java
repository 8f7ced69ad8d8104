/*
 * Shows a paged, searchable list of member products for one channel. From it the user can open a
 * product, add one unit of it to the cart or go to the cart. getData sets pageNumber and sends the
 * list request through latest; the shared callback then replaces or extends the adapter's items
 * and switches the loading helper between loading, content and error. Search edits, pull-down, the
 * error reload and the first load in onCreate all restart at page 1, while pull-up asks for the
 * next page. Every list fetch, each successful cart add and each UpdateCartEvent posted on
 * EventBus also refetch the hint text beside the cart icon.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.AddCartProtocol;
import com.dalnotra.qob.network.model.BannerAndHintProtocol;
import com.dalnotra.qob.network.model.ProductListProtocol;
import com.dalnotra.qob.network.model.ProductModel;
import com.dalnotra.qob.network.model.event.UpdateCartEvent;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class ProductListActivity extends BaseActivity {
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Created with the activity and bound to the list in onCreate; callback fills it through
     * setList or addList.
     */
    private MyListAdapter mAdapter = new MyListAdapter();
    /**
     * Page the last request asked for, counting from 1; getData sets it before sending, and
     * callback reads it when the reply arrives to tell the first page from later ones.
     */
    private int pageNumber = 1;
    /**
     * Gives each request its callback; only the reply to the latest one reaches callback.
     */
    private BaseController.LatestCallBack<ProductListProtocol> latest = new BaseController.LatestCallBack<ProductListProtocol>();
    /**
     * Items asked for per page, sent unchanged with every list request.
     */
    private int pageSize = 10;
    /**
     * Created while the activity is constructed, so it posts to the main thread; the search
     * watcher runs its refresh through it after the text change returns.
     */
    private Handler handler = new Handler();
    /**
     * Current search text, empty at start; afterTextChanged updates it and getData sends it with
     * every page.
     */
    private String key = "";
    private EditText searchView;
    private View img;
    private TextView hintView;
    private ProgressBar progressBar;
    private MyActionBar actionBar;
    /**
     * Intent extra key under which the caller passes the channel id that onCreate reads.
     */
    public static final String PARAMS_CHANNEL_ID = "channel_id";
    private String productChannel = "";

    /**
     * One callback instance is shared by every list request. getData passes it only the reply to
     * the latest request, so pageNumber is the page that reply answers.
     */
    private BaseController.BaseCallBack<ProductListProtocol> callback = new BaseController.BaseCallBack<ProductListProtocol>() {
        @Override
        public void onSuccess(ProductListProtocol protocol) {
            // Above page 1 this is a pull-up load. An empty page means there is nothing more, so
            // the loaded items are kept, a toast is shown and the next pull-up asks for that page
            // again.
            if (pageNumber > 1) {
                if (protocol.list.isEmpty()) {
                    ToastUtil.showToast("已经到底了");
                    pageNumber--;
                } else {
                    mAdapter.addList(protocol.list);
                }
            } else {
                // Page 1 replaces everything, so a new search or pull-down drops the items of
                // earlier pages.
                mAdapter.setList(protocol.list);
            }
            mAdapter.notifyDataSetChanged();
            // Reached on every success, an empty page 1 included; this screen shows no empty-state
            // message, so an empty first page leaves an empty list.
            defaultLayoutLoadingHelper.showContent();
            // Ends the pull spinner for either direction; the search progress bar is hidden too,
            // since a search also ends here.
            mPullRefreshListView.onRefreshComplete();
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFail(ProductListProtocol protocol, int errNo) {
            if (pageNumber == 1) {
                // The helper's load command, set in onCreate, shows loading again and refetches
                // page 1.
                defaultLayoutLoadingHelper.showError();
            } else {
                pageNumber--;          // the failed page is asked for again on the next pull-up
            }
            mPullRefreshListView.onRefreshComplete();
            progressBar.setVisibility(View.GONE);
        }
    };

    ListView actualListView;
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list_layout);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);

        searchView = (EditText) this.findViewById(R.id.text_search);
        img = this.findViewById(R.id.img);
        hintView = (TextView) this.findViewById(R.id.hint_right_1);
        // The cart icon opens CartActivity.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterCart();
            }
        });
        progressBar = (ProgressBar) this.findViewById(R.id.text_progress_bar);
        // Registered before the first fetch; any edit, clearing the box included, starts a page-1
        // search.
        searchView.addTextChangedListener(textWatcher);
        actionBar = (MyActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("会员商品");
        // getStringExtra gives null when the caller put no channel id, and that value is sent with
        // each request as it is.
        productChannel = getIntent().getStringExtra(PARAMS_CHANNEL_ID);

        actionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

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

        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        // The pull-to-refresh view wraps this ListView, so the adapter goes on the inner list.
        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mAdapter);
        actualListView.setDividerHeight(0);

        // Switches the screen between the main list, the no-data layout and the loading layout
        // found under the root view.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();
        // The helper's load command restarts from page 1 behind the loading layout.
        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {
            @Override
            public void exe() {
                defaultLayoutLoadingHelper.showLoading();
                getData(true);
            }
        });

        // First load; the loading layout stays up until callback shows content or the error.
        getData(true);


        // Subscribes onEvent to UpdateCartEvent posts; onDestroy unregisters so the bus stops
        // calling this activity once it is destroyed.
        EventBus.getDefault().register(this);
    }

    /**
     * Turns a refresh into page 1 and a pull-up into the next page: with pages 1 and 2 shown, a
     * pull-up sends page 3 with pageSize 10, and callback steps pageNumber back to 2 if that page
     * is empty or fails.
     */
    public void getData(boolean isRefresh) {
        if (isRefresh) {
            pageNumber = 1;
        } else {
            pageNumber++;
        }
        // A reply to an older request (a pull-up overtaken by a search or a pull-down) is dropped.
        NetController.getInstance().getProductList(key, productChannel, pageSize, pageNumber, latest.wrap(callback));
        // The hint is fetched alongside every list request, so searches and pulls also refresh it;
        // it does not go through the latest-request check.
        getHint();
    }

    private void enterCart() {
        Intent intent = new Intent();
        intent.setClass(this, CartActivity.class);
        startActivity(intent);

    }

    /**
     * Holds the products in display order; the list reads items by position, and the position
     * doubles as the item id.
     */
    class MyListAdapter extends BaseAdapter {
        private LinkedList<ProductModel> listItems = new LinkedList<ProductModel>();

        public MyListAdapter() {

        }

        /**
         * Copies the items into its own list after clearing it, so later changes to the protocol's
         * list do not reach the adapter.
         */
        public void setList(List<ProductModel> list) {
            listItems.clear();
            listItems.addAll(list);
        }

        public void addList(List<ProductModel> list) {
            listItems.addAll(list);
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int i) {
            return listItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the row and its ViewHolder when the list hands back a recycled view; texts and
         * listeners are set again on every call so a reused row acts on the product now at this
         * position.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.product_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) view.findViewById(R.id.name);
                viewHolder.priceView = (TextView) view.findViewById(R.id.price);
                viewHolder.soldAccountView = (TextView) view.findViewById(R.id.sold_account);
                viewHolder.picView = (ImageView) view.findViewById(R.id.img);
                viewHolder.imageViewRight = (ImageView) view.findViewById(R.id.right);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final ProductModel productModel = (ProductModel) mAdapter.getItem(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ProductListActivity.this, ProductInfoActivity.class);
                    intent.putExtra(ProductInfoActivity.PARAMS_PRODUCT_ID_KEY, productModel.id);
                    intent.putExtra(ProductInfoActivity.PARAMS_PRODUCT_NAME_KEY, productModel.productName);
                    startActivity(intent);
                }
            });

            viewHolder.nameView.setText(productModel.productName);
            // Price and sold count are joined into display strings as they arrive, with no number
            // formatting.
            viewHolder.priceView.setText("￥" + productModel.productPrice);
            viewHolder.soldAccountView.setText("已售" + productModel.soldAccount + "件");
            viewHolder.imageViewRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog stays up through addCart; its success path reopens it,
                    // and getHint's reply then closes it.
                    showProgressDialog();
                    addCart(productModel.id, "1");
                }
            });

            // Loads the product image with the app's default display options.
            ImageLoader.getInstance().displayImage(productModel.imageUrl, viewHolder.picView, MyApp.defaultOptions);

            return view;
        }

    }

    private class ViewHolder {
        public TextView nameView;
        public TextView priceView;
        public TextView soldAccountView;
        public ImageView imageViewRight;
        public ImageView picView;
    }


    /**
     * Adds the product to the cart. On success it toasts, replaces the dialog with a fresh
     * progress dialog and refetches the hint, whose reply closes it; on failure it toasts the
     * server's error detail and closes the dialog.
     */
    private void addCart(String productId, String quantity) {
        NetController.getInstance().addShoppingCart(productId, quantity, new BaseController.BaseCallBack<AddCartProtocol>() {
            @Override
            public void onSuccess(AddCartProtocol protocol) {
                ToastUtil.showToast("加入购物车成功");
                dismissDialog();
                showProgressDialog();
                getHint();
            }

            @Override
            public void onFail(AddCartProtocol protocol, int errNo) {
                ToastUtil.showToast(protocol.getErrorDetail());
                dismissDialog();
            }
        });
    }

    /**
     * Fetches the banner and hint reply and shows hint9 beside the cart icon; both outcomes close
     * any progress dialog, which is how the cart add's dialog goes away.
     */
    public void getHint() {
        NetController.getInstance().getBannerAndHint(
                new BaseController.BaseCallBack<BannerAndHintProtocol>() {
                    @Override
                    public void onSuccess(BannerAndHintProtocol protocol) {
                        dismissDialog();

                        if (!TextUtils.isEmpty(protocol.hint9)) {
                            hintView.setText(protocol.hint9);
                            hintView.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE keeps the hint's space in the layout, so nearby views do
                            // not shift when the hint comes and goes.
                            hintView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onFail(BannerAndHintProtocol protocol, int errNo) {
                        dismissDialog();
                    }
                });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // key is set at once but read when the posted runnable runs, so several quick edits
            // each send a page-1 request with the text current at that moment; latest keeps only
            // the last reply.
            key = s.toString();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    // Logs each search query to Answers, empty text included.
                    Answers.getInstance().logSearch(new SearchEvent()
                            .putQuery(key));
                    getData(true);
                }
            });

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus for each UpdateCartEvent, so the hint follows cart changes made on other
     * screens.
     */
    public void onEvent(UpdateCartEvent event) {
        getHint();
    }

}
