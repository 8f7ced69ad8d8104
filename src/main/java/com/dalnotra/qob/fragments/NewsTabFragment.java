/*
 * Shows a paged news list in a pull-to-refresh list and opens NewsInfoActivity with the tapped
 * item's id. Pulling down or the error-layout retry calls getData(true) to reload page 1. Pulling
 * up calls getData(false) to request the next page of pageSize items. The shared callback replaces
 * the rows for page 1, appends later pages that have rows, and steps pageNumber back on a failed
 * or empty later page, so paging resumes after the last page that loaded.
 */
package com.dalnotra.qob.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.dalnotra.qob.activities.NewsInfoActivity;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NewsListProtocol;
import com.dalnotra.qob.network.model.NewsModel;
import com.dalnotra.qob.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

public class NewsTabFragment extends BaseFragment {
	/**
	 * Kept from onCreateView so getView can inflate rows; it must be set before the list first
	 * asks the adapter for views.
	 */
	private LayoutInflater inflater;
	private PullToRefreshListView mPullRefreshListView;
	private MyListAdapter mAdapter = new MyListAdapter();
	ListView actualListView;
	private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
	private int pageNumber = 1;
	private int pageSize = 10;
	/**
	 * Page 1 replaces the rows and later pages are appended. An empty later page keeps the current
	 * rows and shows the end-of-list toast, and pageNumber steps back.
	 */
	private BaseController.BaseCallBack<NewsListProtocol> callback = new BaseController.BaseCallBack<NewsListProtocol>() {

		@Override
		public void onSuccess(NewsListProtocol obj) {
			if(pageNumber > 1) {
				if(obj.list.isEmpty()) {
					ToastUtil.showToast("已经到底了");
					pageNumber--;
				} else {
					mAdapter.addList(obj.list);
				}
			}else {
				// Page 1 also covers a pull-down refresh, so rows from deeper pages are dropped
				// along with the old first page.
				mAdapter.setList(obj.list);
			}
			
			mAdapter.notifyDataSetChanged();
			// Switches from the loading or error layout to the list after any successful reply.
			defaultLayoutLoadingHelper.showContent();
			mPullRefreshListView.onRefreshComplete();
		}

		@Override
		public void onFail(NewsListProtocol obj, int errorCode) {
			// Only a failed first page swaps the list for the error layout; a failed later page
			// keeps the rows already shown.
			if(pageNumber == 1) {
				defaultLayoutLoadingHelper.showError();
			} else {
				pageNumber--;	// the failed page is asked for again on the next pull-up
			}
			mPullRefreshListView.onRefreshComplete();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inf.inflate(R.layout.news_tab_layout, null);
		this.inflater = inf;
		mPullRefreshListView = (PullToRefreshListView) root
				.findViewById(R.id.pull_to_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(true);
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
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
		defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(root,
				R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
		// The loading layout stays up until the first reply reaches the callback.
		defaultLayoutLoadingHelper.showLoading();
		defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {
			@Override
			public void exe() {
				defaultLayoutLoadingHelper.showLoading();
				getData(true);
			}
		});
		getData(true);
		return root;
	}

	/**
	 * Worked example: starting at 1, a pull-up sends page 2. If that request fails, onFail returns
	 * pageNumber to 1, so the next pull-up sends page 2 again instead of page 3.
	 */
	public void getData(boolean isRefresh) {
		if (isRefresh) {
			pageNumber = 1;
		} else {
			pageNumber++;
		}
		// pageSize and the already-updated pageNumber go to the request; the callback reads
		// pageNumber again when the reply arrives.
		NetController.getInstance().getNewsList(pageSize, pageNumber, callback);
	}
	

	class MyListAdapter extends BaseAdapter {
		private LinkedList<NewsModel> listItems = new LinkedList<NewsModel>();

		public void setList(List<NewsModel> list) {
			listItems.clear();
			listItems.addAll(list);
		}

		/**
		 * Appends a later page after the existing rows without clearing them.
		 */
		public void addList(List<NewsModel> list) {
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
			// The position doubles as the id, so ids shift whenever page 1 replaces the rows.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (null == convertView) {
				convertView = inflater.inflate(
						R.layout.news_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.time);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Captured as final so the click listener, which is set again on every bind, opens the
			// news item this recycled view shows now.
			final NewsModel newsModel = (NewsModel) mAdapter.getItem(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), NewsInfoActivity.class);
					intent.putExtra(NewsInfoActivity.PARAMS_KEY_NEWS_ID, newsModel.id);
					startActivity(intent);
				}
			});
			// Loaded through the shared ImageLoader with the default options, so a recycled row is
			// rebound to the new item's image.
			ImageLoader.getInstance().displayImage(newsModel.image,
					viewHolder.imageView, MyApp.defaultOptions);
			NewsModel model = (NewsModel) getItem(position);
			viewHolder.titleView.setText(model.title);
			// The publication date is shown as received, after a fixed label prefix.
			viewHolder.timeView.setText("发布: " + model.pubDate);
			return convertView;
		}
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView timeView;
	}

}
