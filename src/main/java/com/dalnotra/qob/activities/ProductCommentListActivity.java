/*
 * Shows the comments on one product, ten per page, with a header giving the total count. getData
 * sets the refresh flag and pageNumber: it resets to page 1 on first load or pull-down and steps
 * forward on pull-up only while hasMore holds. The shared callback then reads both values to
 * decide whether the rows replace or extend the list, whether more pages remain, and whether a
 * failure shows the error layout. The header and the loading helper are set up in onCreate before
 * the first request, because the callback uses both.
 */
package com.dalnotra.qob.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.ProductCommentListProtocol;
import com.dalnotra.qob.network.model.ProductCommentModel;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 商品评价列表
 */
public class ProductCommentListActivity extends BaseActivity {
    /**
     * Intent extra holding the product id; an empty or missing value closes the activity.
     */
    public static final String PARAMS_KEY_PRODUCT_ID = "product_id";

    private MyActionBar actionBar;

    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    private PullToRefreshListView mPullRefreshListView;
    ListView actualListView;
    private MyListAdapter mAdapter = new MyListAdapter();

    private int pageNumber = 1;
    /**
     * A first page shorter than this ends paging. With 7 comments, page 1 returns 7 rows and
     * hasMore turns false, so a later pull-up asks for page 1 again, which replaces the rows.
     */
    private int pageSize = 10;
    private Handler handler = new Handler();
    private String productId;

    private BaseController.BaseCallBack<ProductCommentListProtocol> callback = new BaseController.BaseCallBack<ProductCommentListProtocol>() {
        @Override
        public void onSuccess(ProductCommentListProtocol protocol) {

            // A short later page does not end paging here: with 14 comments, page 2 returns 4
            // rows, the next pull-up asks for page 3, and the empty reply below then sets hasMore
            // to false.
            if (protocol.list.size() < pageSize) {
                if (pageNumber == 1) {
                    hasMore = false;//第一页数据不足，那么没有更多
                }
            }
            // Once hasMore is false, pageNumber stays put, so each further pull-up asks for the
            // same empty page and shows this toast again.
            if (protocol.list.isEmpty() && pageNumber > 1) {
                ToastUtil.showToast("没有更多了");
                hasMore = false;
            }
            mAdapter.setList(protocol.list);
            mAdapter.notifyDataSetChanged();
            defaultLayoutLoadingHelper.showContent();
            mPullRefreshListView.onRefreshComplete();
            // Looked up on every success; the count comes from the reply, not from the number of
            // rows loaded so far.
            TextView textView = (TextView) headerView.findViewById(R.id.count_view);
            textView.setText("共" + protocol.count + "条评论");
            // Removing the header before adding it keeps a single copy however many pages load.
            if (actualListView.getHeaderViewsCount() > 0) {
                actualListView.removeHeaderView(headerView);
            }
            actualListView.addHeaderView(headerView);
        }

        @Override
        public void onFail(ProductCommentListProtocol data, int errNo) {
            // Only a first-page failure swaps to the error layout; a failed later page keeps the
            // rows already shown. A pull-up advances the page only while hasMore, so only then is
            // it stepped back.
            if (pageNumber == 1) {
                defaultLayoutLoadingHelper.showError();
            } else if (hasMore) {
                pageNumber--;          // the failed page is asked for again on the next pull-up
            }
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Set by getData and read by setList to tell a refresh, which replaces rows, from a pull-up,
     * which appends them.
     */
    private boolean refresh = false;
    private View headerView;
    /**
     * Starts true and is set back to true on every refresh; only the success callback clears it.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_comment_list_layout);
        // Inflated once with no parent and reused; it must exist before the first reply reaches
        // the callback.
        headerView = getLayoutInflater().inflate(R.layout.product_comment_list_layout_header, null);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);

        actionBar = (MyActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("商品评价");

        productId = getIntent().getStringExtra(PARAMS_KEY_PRODUCT_ID);
        // finish() does not stop onCreate, so the rest of the setup and the first request still
        // run.
        if (TextUtils.isEmpty(productId)) {
            finish();
        }

        actionBar.showBackImage(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProductCommentListActivity.this.finish();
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
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout,
                R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();
        // Retry command given to the helper: it shows the loading state and reloads from page 1.
        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {
            @Override
            public void exe() {
                defaultLayoutLoadingHelper.showLoading();
                getData(true);
            }
        });

        getData(true);
    }

    public void getData(boolean isRefresh) {

        // Recorded before the request so setList can tell which kind of load the reply belongs to.
        refresh = isRefresh;

        if (isRefresh) {
            hasMore = true;//首次加载或者下拉刷新，表示有更多数据
            pageNumber = 1;
        } else {
            if (hasMore) {
                pageNumber++;//还有更多数据时才翻页，不然不更新pageNumber
            }
        }

        // The callback reads pageNumber and refresh as they are when the reply arrives, not as
        // they were when the request was sent.
        NetController.getInstance().getProductCommentList(productId, pageSize, pageNumber, callback);
    }

    class MyListAdapter extends BaseAdapter {

        private LinkedList<ProductCommentModel> listItems;

        public MyListAdapter() {
            listItems = new LinkedList<ProductCommentModel>();
        }

        public void setList(List<ProductCommentModel> list) {
            // A refresh, or page 1 asked again by a pull-up after a short first page, replaces the
            // rows; a later page appends them after the existing ones.
            if (refresh == true || pageNumber == 1) {
                listItems.clear();
            }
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
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.product_comment_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                viewHolder.rateView = (RatingBar) convertView.findViewById(R.id.ratingbar);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Uses the adapter's own getItem, so the row reads from the same list that getCount
            // counts.
            final ProductCommentModel model = (ProductCommentModel) getItem(position);

            viewHolder.nameView.setText(model.userName);
            viewHolder.contentView.setText(model.content);
            viewHolder.dateView.setText(model.pubDate);
            viewHolder.rateView.setRating(Float.valueOf(model.productClass));
            return convertView;
        }
    }

    private class ViewHolder {
        public TextView nameView;
        public TextView contentView;
        public TextView dateView;
        public RatingBar rateView;
    }
}
