/*
 * Lists product categories, each row with an image, name and memo, and opens ProductListActivity
 * with the tapped row's channel id. A shared callback fills the adapter from a single category
 * request. The loading helper starts in its loading state and moves to content on success or to
 * its error layout on failure, with a retry command that shows loading and loads again. Pull-down
 * and pull-up both end in getData, and since the request carries no paging arguments, every
 * success replaces the whole list.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.ProductChannelListProtocol;
import com.dalnotra.qob.network.model.ProductChannelModel;
import com.dalnotra.qob.ui.MyActionBar;

import java.util.LinkedList;
import java.util.List;

public class ProductChannelActivity extends BaseActivity {
    private MyActionBar actionBar;

    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    private PullToRefreshListView mPullRefreshListView;
    ListView actualListView;
    /**
     * Created with the activity instance, so it exists before onCreate binds it to the list.
     */
    private MyListAdapter mAdapter = new MyListAdapter();

    /**
     * Reset to 1 on refresh and read in onFail; nothing here advances it, so it stays 1 and every
     * failure switches to the error layout.
     */
    private int pageNumber = 1;
    private int pageSize = 50;

    /**
     * Uses defaultLayoutLoadingHelper and mPullRefreshListView, so both must be set up in onCreate
     * before the first getData call.
     */
    private BaseController.BaseCallBack<ProductChannelListProtocol> callback = new BaseController.BaseCallBack<ProductChannelListProtocol>() {

        @Override
        public void onSuccess(ProductChannelListProtocol protocol) {
            // setList clears the adapter first, so a reply replaces the rows rather than appending
            // to them.
            mAdapter.setList(protocol.list);
            mAdapter.notifyDataSetChanged();
            defaultLayoutLoadingHelper.showContent();
            // Ends the refresh spinner whichever gesture started the request.
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onFail(ProductChannelListProtocol data, int errNo) {
            if (pageNumber == 1) {
                defaultLayoutLoadingHelper.showError();
            }
            mPullRefreshListView.onRefreshComplete();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_channel_list_layout);

        actionBar = (MyActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("商品分类");
        actionBar.showBackImage(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProductChannelActivity.this.finish();
            }
        });

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
        // Both pull directions reload the whole category list; the flag only decides whether
        // pageNumber is reset.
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
        // Retry command given to the helper: it shows the loading state and reloads as a refresh.
        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {
            @Override
            public void exe() {
                defaultLayoutLoadingHelper.showLoading();
                getData(true);
            }
        });

        // First load, made after the helper and the list exist, since the callback uses both.
        getData(true);
    }

    public void getData(boolean isRefresh) {

        if (isRefresh) {
            pageNumber = 1;
        }

        // The request takes only the callback, so neither page number nor page size reaches the
        // server.
        NetController.getInstance().getProductChannel(callback);
    }

    class MyListAdapter extends BaseAdapter {

        /**
         * A LinkedList keeps insertion order, but get(position) has to walk the list from one end.
         */
        private LinkedList<ProductChannelModel> listItems;

        public MyListAdapter() {
            listItems = new LinkedList<ProductChannelModel>();
        }

        public void setList(List<ProductChannelModel> list) {
            listItems.clear();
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
            // The row position doubles as the id, so ids are not stable across a reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are inflated only when no recycled view is offered; the ViewHolder kept in the
            // tag saves the lookups on reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.product_channel_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imgView = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.memoView = (TextView) convertView.findViewById(R.id.memo);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ProductChannelModel productChannelModel = (ProductChannelModel) mAdapter.getItem(position);
            // A new listener is set on every bind, so a recycled row opens the category it now
            // shows, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ProductChannelActivity.this, ProductListActivity.class);
                    intent.putExtra(ProductListActivity.PARAMS_CHANNEL_ID, productChannelModel.id);
                    startActivity(intent);
                }
            });

            viewHolder.nameView.setText(productChannelModel.channelName);
            viewHolder.memoView.setText(productChannelModel.channelMemo);
            // MyApp.defaultOptions supplies the image loader's display options for every row.
            ImageLoader.getInstance().displayImage(productChannelModel.channelImage, viewHolder.imgView, MyApp.defaultOptions);
            return convertView;
        }
    }

    private class ViewHolder {
        public ImageView imgView;
        public TextView nameView;
        public TextView memoView;
    }
}
