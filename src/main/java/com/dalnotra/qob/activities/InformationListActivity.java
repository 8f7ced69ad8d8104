/*
 * Lists the items of one channel page by page and opens the detail screen for a tapped row.
 * getData sets pageNumber before each request: it resets to 1 on refresh and increases on pull-up
 * or when the last row shows. The callback reads that same field to decide whether to replace the
 * adapter's rows, append to them or step the page back. The adapter keeps its own linked list of
 * models and builds rows through a view holder, loading each row's picture with the image loader.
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
import com.dalnotra.qob.network.model.InformationListProtocol;
import com.dalnotra.qob.network.model.InformationModel;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

public class InformationListActivity extends BaseActivity {

	/**
	 * Extra keys read in onCreate. The channel id goes with every list request, and the name
	 * becomes the action bar title.
	 */
	public static final String PARAMS_KEY_CHANNEL_ID = "channel";
	public static final String PARAMS_KEY_CHANNEL_NAME = "channel_name";
	
	private String channelId;
	private String channelName;

	private MyListAdapter mAdapter = new MyListAdapter();
	private PullToRefreshListView mPullRefreshListView;
	ListView actualListView;
	/**
	 * A 1-based page number written by getData before each request and read or stepped back by the
	 * callback.
	 */
	private int pageNumber = 1;
	/**
	 * Fixed page size sent with every request.
	 */
	private int pageSize = 10;
	
	private MyActionBar actionBar;
	private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_list_layout);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
		actionBar = (MyActionBar) findViewById(R.id.actionbar);
		channelId = getIntent().getStringExtra(PARAMS_KEY_CHANNEL_ID);
		channelName = getIntent().getStringExtra(PARAMS_KEY_CHANNEL_NAME);
		actionBar.setTitle(channelName);
		actionBar.showBackImage(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Pull-down reloads from page 1; pull-up asks for the next page.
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
		// Reaching the last row also asks for the next page, just as a pull-up does.
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				getData(false);
			}
		});
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(mAdapter);
		actualListView.setDividerHeight(0);
		// Loading shows until the first callback switches to the content or, if the first page
		// fails, to the error layout.
		defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(),R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
		defaultLayoutLoadingHelper.showLoading();
		getData(true);
	}
	
	private BaseController.BaseCallBack<InformationListProtocol> callback = new BaseController.BaseCallBack<InformationListProtocol>() {

		@Override
		public void onSuccess(InformationListProtocol protocol) {
			// Later pages append. An empty later page means the list has ended, so a toast is
			// shown and pageNumber steps back, for example from 4 to 3, and the next pull-up asks
			// for 4 again. Page 1 replaces all rows, which is how a refresh drops old ones.
			if (pageNumber > 1) {
				if (protocol.list.isEmpty()) {
					ToastUtil.showToast("已经到底了");
					pageNumber--;
				} else {
					mAdapter.addList(protocol.list);
				}
			} else {
				mAdapter.setList(protocol.list);
			}
			// The adapter is notified on every success, and the pull indicator is reset so that
			// another pull can start.
			mAdapter.notifyDataSetChanged();
			defaultLayoutLoadingHelper.showContent();
			mPullRefreshListView.onRefreshComplete();
		}

		@Override
		public void onFail(InformationListProtocol protocol, int errNo) {
			// Only a failed first page replaces the screen with the error layout; rows already
			// shown stay when a later page fails.
			if (pageNumber == 1) {
				defaultLayoutLoadingHelper.showError();
			} else {
				pageNumber--;          // the failed page is asked for again on the next pull-up
			}
			mPullRefreshListView.onRefreshComplete();
		}

	};
	
	/**
	 * pageNumber names the page just requested (a failed later page steps it back). For example, a
	 * refresh followed by two pull-ups requests pages 1, 2 and 3, each of 10 items.
	 */
	public void getData(boolean isRefresh) {
		// 初始化第一页
		if (isRefresh) {
			pageNumber = 1;
		} else {
			pageNumber++;
		}
		NetController.getInstance().getInformationList(channelId, pageSize, pageNumber, callback);
	}
	
	/**
	 * Holds a row's views in its tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public ImageView imgView;
		public TextView nameView;
	}
	
	/**
	 * Positions index directly into listItems, and each item id is simply its position.
	 */
	class MyListAdapter extends BaseAdapter {
		private LinkedList<InformationModel> listItems = new LinkedList<InformationModel>();

		public MyListAdapter() {
		}

		/**
		 * setList replaces every row and addList appends. Both add the given elements to the
		 * adapter's own list, and neither notifies the list view, so the callback does that.
		 */
		public void setList(List<InformationModel> list) {
			listItems.clear();
			listItems.addAll(list);
		}

		public void addList(List<InformationModel> list) {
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
			// A row is inflated only when there is none to recycle; a recycled row returns its
			// holder through the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.information_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
				viewHolder.imgView = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final InformationModel informationModel = (InformationModel) mAdapter.getItem(position);
			
			// A new listener is set on every bind, so a recycled row opens the item now shown at
			// this position and passes that item's id to the detail screen.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(InformationListActivity.this, InformationInfoActivity.class);
					intent.putExtra(InformationInfoActivity.PARAMS_KEY_INFORMATION_ID, informationModel.id);
					startActivity(intent);
				}
			});
			InformationModel model = (InformationModel) getItem(position);
			viewHolder.nameView.setText(model.title);
			// The picture address comes from model.pic, and the display options are the defaults
			// held by the application class.
			ImageLoader.getInstance().displayImage(model.pic, viewHolder.imgView, MyApp.defaultOptions);
			return convertView;
		}
	}

}
