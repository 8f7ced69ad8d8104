/*
 * Paged photo grid with pull-down refresh and pull-up load-more. getData updates the page state
 * and calls loadPage, which subclasses override to pick the server list. The shared callback
 * updates hasMore, fills the adapter, and switches DefaultLayoutLoadingHelper between loading,
 * content and error. The adapter reads the refresh flag only when the answer arrives, to decide
 * between replacing and appending, so one request must finish before the next starts.
 */
package com.dalnotra.qob.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.activities.AddPhotoCommentActivity;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.PhotoListProtocol;
import com.dalnotra.qob.network.model.PhotoModel;
import com.dalnotra.qob.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 他们的照片（附近）: the grid of PhotosTabFragment over other users' photos near by. Nothing is
 * added or deleted here; a tap opens the photo's comments.
 */
public class OthersPhotosNearTabFragment extends BaseFragment {

    /**
     * 1-based number of the last page requested.
     */
    private int pageNumber = 1;
    private int pageSize = 12;
    /**
     * Whether the request in flight is a refresh; MyAdapter.setList reads it when the response
     * arrives.
     */
    private boolean refresh = false;
    /**
     * Cleared by the callback once paging reaches its end; only a refresh sets it again.
     */
    private boolean hasMore = true;

    private PullToRefreshGridView mPullRefreshGridView;
    private GridView gridView;
    private MyAdapter adapter;

    /**
     * Created on the main thread, so the runnables it posts run on the UI thread.
     */
    private Handler handler = new Handler();

    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    /**
     * Passing true starts over from page 1 and passing false asks for the next page.
     */
    public void getData(boolean refresh) {
        this.refresh = refresh;
        // Example: after pages 1 and 2, a load-more asks for page 3 and a refresh resets to page
        // 1. Once hasMore is false, the page number stops growing.
        if (refresh) {
            hasMore = true;
            pageNumber = 1;
        } else if (hasMore) {
            pageNumber++;
        }

        if (hasMore) {
            loadPage(pageSize, pageNumber, callback);
        } else {
            // With nothing more to load, the pull-up indicator is stopped from a posted runnable,
            // which runs after the listener that triggered this call has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshGridView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Asks for one page of the photos this tab shows.
     */
    protected void loadPage(int pageSize, int pageNumber, BaseController.BaseCallBack<PhotoListProtocol> callback) {
        // Asks for the near-by list; subclasses override this to fetch another list with the same
        // paging and callback.
        NetController.getInstance().getPhotoListForNear(pageSize, pageNumber, callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photos_tab_layout, null);
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        gridView = mPullRefreshGridView.getRefreshableView();
        // The add button is for the user's own photos only.
        view.findViewById(R.id.img).setVisibility(View.GONE);
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(
                view, R.id.main_layout, R.id.no_data_layout,
                R.id.loading_layout);
        // Retry from the error layout shows the spinner again and reloads from page 1.
        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {

            @Override
            public void exe() {
                defaultLayoutLoadingHelper.showLoading();
                getData(true);
            }
        });
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The pull indicator is released at once rather than when the data arrives.
                mPullRefreshGridView.onRefreshComplete();
                getData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                mPullRefreshGridView.onRefreshComplete();
                getData(false);
            }
        });

        // The adapter must exist before the first getData, because the callback writes into it.
        adapter = new MyAdapter();
        gridView.setAdapter(adapter);
        defaultLayoutLoadingHelper.showLoading();

        getData(true);

        return view;
    }

    class MyAdapter extends BaseAdapter {

        public ArrayList<PhotoModel> list = new ArrayList<>();

        /**
         * Replaces the rows after a refresh and appends them after a load-more.
         */
        public void setList(ArrayList<PhotoModel> list2) {
            // Reads the fragment's refresh field, which was set by the getData call whose response
            // this is.
            if (refresh) {
                list.clear();
            }
            list.addAll(list2);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PhotoModel photoModel = (PhotoModel) getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.photos_tab_layout_item, null);
                viewHolder = new ViewHolder();
                viewHolder.headerView = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.txt);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A new listener is set on every bind, because a recycled row may have shown another
            // photo; it captures this position's PhotoModel.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AddPhotoCommentActivity.class);
                    intent.putExtra(AddPhotoCommentActivity.PARAMS_KEY_PHOTO_MODEL, photoModel);
                    startActivity(intent);
                }
            });

            // The placeholder is set first, so a recycled view does not show the previous row's
            // picture while the new one loads.
            viewHolder.headerView.setImageResource(R.drawable.fang_default_bg);
            ImageLoader.getInstance().displayImage(photoModel.photo, viewHolder.headerView, MyApp.defaultOptions);
            viewHolder.titleView.setText(photoModel.title);
            viewHolder.dateView.setText(photoModel.pubDate);
            return convertView;
        }
    }

    /**
     * Keeps the looked-up child views, so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        public ImageView headerView;
        public TextView titleView;
        public TextView dateView;
    }

    /**
     * Runs when a page request returns; both branches replace whatever the loading helper was
     * showing.
     */
    private BaseController.BaseCallBack<PhotoListProtocol> callback = new BaseController.BaseCallBack<PhotoListProtocol>() {
        @Override
        public void onSuccess(final PhotoListProtocol protocol) {
            // A null list leaves the grid as it was but still shows the content layout.
            if (protocol.list != null) {
                // A short first page means nothing lies beyond it; an empty later page ends paging.
                if (protocol.list.size() < pageSize && pageNumber == 1) {
                    // Example with pageSize 12: a first page of 7 rows ends paging here, while a
                    // full page keeps it going. A short later page, say 5 rows, does not end
                    // paging; only a following empty page does.
                    hasMore = false;
                }
                if (protocol.list.isEmpty() && pageNumber > 1) {
                    ToastUtil.showToast("没有更多了");
                    hasMore = false;
                }
                adapter.setList(protocol.list);
                adapter.notifyDataSetChanged();
            }
            defaultLayoutLoadingHelper.showContent();
        }

        @Override
        public void onFail(PhotoListProtocol protocol, int errNo) {
            // Any failure, whether on the first load or a load-more, hides the grid behind the
            // error text, and a tap on that text runs the retry command.
            defaultLayoutLoadingHelper.showError();
        }
    };
}
