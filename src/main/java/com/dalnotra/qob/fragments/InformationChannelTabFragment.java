/*
 * Shows the list of information channels in a pull-to-refresh list and opens
 * InformationListActivity for the tapped channel. onCreateView builds the list, wires a
 * DefaultLayoutLoadingHelper that switches between the loading, content and error layouts, and
 * calls getData(true). The pull-down listener and the helper's retry command also call
 * getData(true). Every reply lands in the shared callback, which replaces the adapter's rows with
 * the returned list and ends the refresh animation.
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
import com.dalnotra.qob.activities.InformationListActivity;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.InformationChannelListProtocol;
import com.dalnotra.qob.network.model.InformationChannelModel;

import java.util.LinkedList;
import java.util.List;

public class InformationChannelTabFragment extends BaseFragment {
	/**
	 * Kept from onCreateView so the adapter can inflate row views; getView depends on it being set
	 * before the list asks for rows.
	 */
	private LayoutInflater inflater;
	private PullToRefreshListView mPullRefreshListView;
	private MyListAdapter mAdapter = new MyListAdapter();
	ListView actualListView;
	private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
	private int pageNumber = 1;
	private int pageSize = 50;
	private BaseController.BaseCallBack<InformationChannelListProtocol> callback = new BaseController.BaseCallBack<InformationChannelListProtocol>() {

		@Override
		public void onSuccess(InformationChannelListProtocol obj) {
			// setList clears the old rows before adding the new ones, so a repeated refresh does
			// not duplicate channels.
			mAdapter.setList(obj.list);
			mAdapter.notifyDataSetChanged();
			defaultLayoutLoadingHelper.showContent();
			// Ends the pull animation whether the load came from a pull, the retry command or the
			// first load in onCreateView.
			mPullRefreshListView.onRefreshComplete();
		}

		@Override
		public void onFail(InformationChannelListProtocol obj, int errorCode) {
			if (pageNumber == 1) {
				defaultLayoutLoadingHelper.showError();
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
		// Inflated without a parent; the fragment attaches the returned root itself.
		View root = inf.inflate(R.layout.information_channel_list_layout, null);
		this.inflater = inf;
		mPullRefreshListView = (PullToRefreshListView) root
				.findViewById(R.id.pull_to_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(true);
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
		// The loading layout hides the empty list until onSuccess shows the content or onFail
		// shows the error layout.
		defaultLayoutLoadingHelper.showLoading();
		// The retry command from the error layout shows the loading state again and reloads from
		// scratch.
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

	public void getData(boolean isRefresh) {
		if (isRefresh) {
			pageNumber = 1;
		}
		// pageNumber and pageSize are not passed to this request, so each call asks for the same
		// channel list.
		NetController.getInstance().getInformationChannel(callback);
	}

	/**
	 * Holds the channel rows in server order; getItemId returns the position, so ids change
	 * whenever the list is replaced.
	 */
	class MyListAdapter extends BaseAdapter {
		private LinkedList<InformationChannelModel> listItems = new LinkedList<InformationChannelModel>();

		public void setList(List<InformationChannelModel> list) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (null == convertView) {
				convertView = inflater.inflate(
						R.layout.information_channel_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imgView = (ImageView) convertView
						.findViewById(R.id.img);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.memoView = (TextView) convertView
						.findViewById(R.id.memo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Captured as final so the click listener, which is set again on every bind, opens the
			// channel this recycled view currently shows.
			final InformationChannelModel informationModel = (InformationChannelModel) mAdapter
					.getItem(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), InformationListActivity.class);
					// InformationListActivity receives the channel id and its display name through
					// these two extras.
					intent.putExtra(InformationListActivity.PARAMS_KEY_CHANNEL_ID, informationModel.id);
					intent.putExtra(InformationListActivity.PARAMS_KEY_CHANNEL_NAME, informationModel.informationName);
					startActivity(intent);
				}
			});

			InformationChannelModel model = (InformationChannelModel) getItem(position);
			viewHolder.nameView.setText(model.informationName);
			viewHolder.memoView.setText(model.informationMemo);
			// Goes through the shared ImageLoader with the app-wide default options, so a recycled
			// view is rebound to the new row's picture.
			ImageLoader.getInstance().displayImage(model.informationPic,
					viewHolder.imgView, MyApp.defaultOptions);
			return convertView;
		}
	}

	private class ViewHolder {
		public ImageView imgView;
		public TextView nameView;
		public TextView memoView;
	}
}
