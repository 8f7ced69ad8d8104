/*
 * Shows the user's favorited products as a paged, searchable list, opens a product on tap and
 * offers deletion on long press. getData sets pageNumber and sends the favorites request through
 * latest. The shared callback then replaces or extends the adapter's items, closes any progress
 * dialog and switches the loading helper between loading, content, empty and error. Search edits,
 * pull-down, the error reload and the first load start at page 1, while pull-up asks for the next
 * page. A confirmed delete reloads page 1 once the server accepts it.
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
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.ProductListForMyLoveProtocol;
import com.dalnotra.qob.network.model.ProductModel;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

public class ProductListForMyLoveActivity extends BaseActivity {
    private PullToRefreshListView mPullRefreshListView;
    private MyListAdapter mAdapter = new MyListAdapter();
    /**
     * Page of the latest request, counting from 1; getData sets it, and callback reads it to
     * choose between replacing and appending.
     */
    private int pageNumber = 1;
    /**
     * Ten items per request, sent unchanged each time.
     */
    private int pageSize = 10;
    /**
     * Gives each request its callback; only the reply to the latest one reaches callback.
     */
    private BaseController.LatestCallBack<ProductListForMyLoveProtocol> latest = new BaseController.LatestCallBack<ProductListForMyLoveProtocol>();
    /**
     * Created with the activity, so it posts to the main thread; the search watcher runs its
     * refresh through it.
     */
    private Handler handler = new Handler();
    /**
     * Search text sent with every request, empty until the user types; an empty key also decides
     * whether an empty first page shows the no-favorites message.
     */
    private String key = "";
    private EditText searchView;
    private ProgressBar progressBar;
    private MyActionBar actionBar;

    /**
     * Shared by all list requests; getData passes it only the reply to the latest one. Append or
     * replace is decided by pageNumber, the page that reply answers.
     */
    private BaseController.BaseCallBack<ProductListForMyLoveProtocol> callback = new BaseController.BaseCallBack<ProductListForMyLoveProtocol>() {
        @Override
        public void onSuccess(ProductListForMyLoveProtocol protocol) {
            if (pageNumber > 1) {
                if (protocol.list.isEmpty()) {
                    ToastUtil.showToast("已经到底了");
                    pageNumber--;
                } else {
                    mAdapter.addList(protocol.list);
                }
            } else {
                // Page 1 replaces all items, which is how a deleted favorite leaves the list after
                // the reload.
                mAdapter.setList(protocol.list);
            }
            mAdapter.notifyDataSetChanged();
            defaultLayoutLoadingHelper.showContent();
            mPullRefreshListView.onRefreshComplete();
            progressBar.setVisibility(View.GONE);
            // Closes the progress dialog that deleteProduct's success path opens; every successful
            // reply passes here.
            dismissDialog();

            // Runs after showContent, so for an empty first page with no key typed the empty-state
            // message replaces the list; a search with no match keeps the box above an empty list.
            // Tapping the message does nothing.
            if (pageNumber == 1 && protocol.list.isEmpty() && TextUtils.isEmpty(key)) {
                defaultLayoutLoadingHelper.showEmpty("目前没有收藏任何商品", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

            }
        }

        @Override
        public void onFail(ProductListForMyLoveProtocol protocol, int errNo) {
            if (pageNumber == 1) {
                // The helper's load command, set in onCreate, reloads page 1 behind the loading
                // layout.
                defaultLayoutLoadingHelper.showError();
            } else {
                pageNumber--;          // the failed page is asked for again on the next pull-up
            }
            mPullRefreshListView.onRefreshComplete();
            // A failed reply also closes the dialog, so a failed reload after a delete does not
            // leave it on screen.
            dismissDialog();
            progressBar.setVisibility(View.GONE);
        }
    };

    ListView actualListView;
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list_for_my_love_layout);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);

        searchView = (EditText) this.findViewById(R.id.text_search);
        progressBar = (ProgressBar) this.findViewById(R.id.text_progress_bar);
        // Registered before the first fetch; any edit, clearing the box included, starts a page-1
        // search.
        searchView.addTextChangedListener(textWatcher);
        actionBar = (MyActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("我的收藏");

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

        // The adapter goes on the inner ListView that the pull-to-refresh view wraps.
        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mAdapter);
        actualListView.setDividerHeight(0);

        // Switches between the main list, the no-data layout and the loading layout found under
        // the root view.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();
        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {
            @Override
            public void exe() {
                defaultLayoutLoadingHelper.showLoading();
                getData(true);
            }
        });

        // First load; loading stays up until callback shows content, the empty message or the
        // error.
        getData(true);
    }

    /**
     * A refresh means page 1 and a pull-up means the next page: with pages 1 to 3 shown, a pull-up
     * sends 4, and callback drops back to 3 if page 4 is empty or fails.
     */
    public void getData(boolean isRefresh) {
        if (isRefresh) {
            pageNumber = 1;
        } else {
            pageNumber++;
        }
        // Unlike the member list, this sends no channel and fetches no hint.
        // A reply to an older request (a pull-up overtaken by a search, a pull-down or the reload
        // after a delete) is dropped.
        NetController.getInstance().getProductListForLove(key, pageSize, pageNumber, latest.wrap(callback));
    }

    /**
     * Keeps the favorites in display order; the list gets items by position, and the position is
     * also the item id.
     */
    class MyListAdapter extends BaseAdapter {
        private LinkedList<ProductModel> listItems = new LinkedList<ProductModel>();

        public MyListAdapter() {

        }

        /**
         * Copies the items into its own list after dropping whatever was there.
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
         * Reuses a recycled row's ViewHolder; both click listeners are set again on each call, so
         * a reused row acts on the product now at this position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.product_list_for_my_love_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) view.findViewById(R.id.name);
                viewHolder.priceView = (TextView) view.findViewById(R.id.price);
                viewHolder.soldAccountView = (TextView) view.findViewById(R.id.sold_account);
                viewHolder.picView = (ImageView) view.findViewById(R.id.img);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final ProductModel productModel = (ProductModel) mAdapter.getItem(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ProductListForMyLoveActivity.this, ProductInfoActivity.class);
                    intent.putExtra(ProductInfoActivity.PARAMS_PRODUCT_ID_KEY, productModel.id);
                    intent.putExtra(ProductInfoActivity.PARAMS_PRODUCT_NAME_KEY, productModel.productName);
                    startActivity(intent);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSelectDialog(productModel.id);
                    return true;
                }
            });
            viewHolder.nameView.setText(productModel.productName);
            viewHolder.priceView.setText("￥" + productModel.productPrice);
            viewHolder.soldAccountView.setText("已售" + productModel.soldAccount + "件");
            // Unlike the member list, no display options are passed for the image here.
            ImageLoader.getInstance().displayImage(productModel.imageUrl, viewHolder.picView);

            return view;
        }

    }

    private class ViewHolder {
        public TextView nameView;
        public TextView priceView;
        public TextView soldAccountView;
        public ImageView picView;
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
            // key is stored now but read by getData when the posted runnable runs, so rapid edits
            // each fire a page-1 request with the text current at that moment; latest keeps only
            // the last reply.
            key = s.toString();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    getData(true);
                }
            });

        }
    };

    /**
     * Shows the delete dialog for one favorite; tapping its delete view starts the delete and
     * closes the dialog at once, before the server answers.
     */
    protected void showSelectDialog(final String targetId) {
        final Dialog mMsgDialog = getCustomDialog(this, R.layout.delete_product_dialog_layout);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteProduct(targetId);
                mMsgDialog.dismiss();
            }
        };
        View deleteView = mMsgDialog.findViewById(R.id.delete);
        deleteView.setOnClickListener(listener);
        mMsgDialog.show();
    }

    /**
     * Shows progress and asks the server to remove the favorite. On success it reopens progress
     * and reloads page 1 with the current key, and callback closes the dialog when that reload
     * answers. On failure it toasts the server's error detail and does not reload.
     */
    private void deleteProduct(final String id) {
        showProgressDialog();
        NetController.getInstance().delFavProduct(id,
                new BaseController.BaseCallBack<NormalProtocol>() {
                    @Override
                    public void onSuccess(NormalProtocol protocol) {
                        ToastUtil.showToast("删除收藏成功");
                        dismissDialog();
                        showProgressDialog();
                        getData(true);
                    }

                    @Override
                    public void onFail(NormalProtocol protocol, int errNo) {
                        ToastUtil.showToast(protocol.getErrorDetail());
                        dismissDialog();
                    }
                });
    }
}
