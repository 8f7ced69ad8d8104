/*
 * Lists nearby activities page by page in a pull-to-refresh list and lets the user sign up for, or
 * cancel, each one from its row. Pulling down or the error-layout retry command calls
 * getData(true), which resets pageNumber to 1. Pulling up calls getData(false), which increments
 * it before the request. The shared callback then replaces or appends rows, and steps pageNumber
 * back when a later page fails or comes back empty. Each row's button calls joinInActivity or
 * cancelActivity behind the base class's progress dialog and updates that row's model in place on
 * success.
 */
package com.dalnotra.qob.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.activities.ActivityInfoActivity;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.ActivityListProtocol;
import com.dalnotra.qob.network.model.ActivityModel;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

public class NearlyActivitiesTabFragment extends BaseFragment {
	private LayoutInflater inflater;
	private PullToRefreshListView mPullRefreshListView;
	private MyListAdapter mAdapter = new MyListAdapter();
	ListView actualListView;
	private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
	private int pageNumber = 1;
	/**
	 * Sent as the page size with every request, together with pageNumber.
	 */
	private int pageSize = 10;
	/**
	 * Page 1 replaces the rows and later pages are appended. An empty later page only shows the
	 * end-of-list toast, and pageNumber steps back, so the next pull-up requests the empty page
	 * again.
	 */
	private BaseController.BaseCallBack<ActivityListProtocol> callback = new BaseController.BaseCallBack<ActivityListProtocol>() {

		@Override
		public void onSuccess(ActivityListProtocol obj) {
			if(pageNumber > 1) {
				if(obj.list.isEmpty()) {
					ToastUtil.showToast("已经到底了");
					pageNumber--;
				} else {
					mAdapter.addList(obj.list);
				}
			}else {
				mAdapter.setList(obj.list);
			}
			
			// Runs on every successful reply, including an empty later page, so the list and
			// layout state are refreshed each time.
			mAdapter.notifyDataSetChanged();
			defaultLayoutLoadingHelper.showContent();
			mPullRefreshListView.onRefreshComplete();
		}

		@Override
		public void onFail(ActivityListProtocol obj, int errorCode) {
			// Only a failed first page swaps the list for the error layout; a failed later page
			// keeps the rows already on screen.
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
		View root = inf.inflate(R.layout.nearly_activities_layout, null);
		this.inflater = inf;
		mPullRefreshListView = (PullToRefreshListView) root
				.findViewById(R.id.pull_to_refresh_list);
		// OnRefreshListener2 tells the two pull directions apart: pulling down reloads from page
		// 1, and pulling up asks for the next page.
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
		defaultLayoutLoadingHelper.showLoading();
		defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {
			@Override
			public void exe() {
				// Shows the loading layout again before reloading page 1 from the error screen.
				defaultLayoutLoadingHelper.showLoading();
				getData(true);
			}
		});
		getData(true);
		return root;
	}

	/**
	 * Worked example: after the first load pageNumber is 1, and two pull-ups send pages 2 and 3.
	 * If page 3 comes back empty, the callback drops pageNumber to 2, so the next pull-up asks for
	 * page 3 again.
	 */
	public void getData(boolean isRefresh) {
		if (isRefresh) {
			pageNumber = 1;
		} else {
			pageNumber++;
		}
		// The callback reads pageNumber when the reply arrives, and uses it to choose between
		// replacing and appending the rows.
		NetController.getInstance().getNearlyActivities(pageSize, pageNumber, callback);
	}

	class MyListAdapter extends BaseAdapter {
		private LinkedList<ActivityModel> listItems = new LinkedList<ActivityModel>();

		public void setList(List<ActivityModel> list) {
			listItems.clear();
			listItems.addAll(list);
		}

		/**
		 * Appends a later page after the rows already shown; page 1 goes through setList instead.
		 */
		public void addList(List<ActivityModel> list) {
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
				convertView = inflater.inflate(R.layout.nearly_activities_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.img);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.enterView = (TextView) convertView
						.findViewById(R.id.enter);
				viewHolder.endView = (TextView) convertView
						.findViewById(R.id.end);
				viewHolder.orderView = (Button) convertView
						.findViewById(R.id.order);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Captured as final so the row click and the button callbacks act on the activity this
			// recycled view shows now.
			final ActivityModel activityModel = (ActivityModel) mAdapter
					.getItem(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ActivityInfoActivity.class);
					intent.putExtra(ActivityInfoActivity.PARAMS_KEY_ACTIVITY_ID, activityModel.id);
					startActivity(intent);
				}
			});
			// The registration flag is read once at bind time and the button listener uses that
			// snapshot. Each successful call flips the flag on the model and calls
			// notifyDataSetChanged, so getView rebinds the row with the new label and the matching
			// action.
			final boolean isJoind = activityModel.isRegistration;
			if (isJoind) {
				viewHolder.orderView.setText("取消报名");
			} else {
				viewHolder.orderView.setText("马上预约");
			}
			viewHolder.orderView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isJoind) {
						// showProgressDialog and dismissDialog come from the base fragment; both
						// callbacks dismiss the dialog, so it closes on success and on failure.
						showProgressDialog();
						NetController.getInstance().joinInActivity(
								activityModel.id,
								new BaseController.BaseCallBack<NormalProtocol>() {

									@Override
									public void onSuccess(NormalProtocol obj) {
										dismissDialog();
										ToastUtil.showToast("报名成功");
										activityModel.isRegistration = true;
										// Adjusts the sign-up count locally by one, so the row's
										// total changes without reloading the page.
										activityModel.num = activityModel.num
												+ 1;
										notifyDataSetChanged();
									}

									@Override
									public void onFail(NormalProtocol obj,
											int errorCode) {
										dismissDialog();
										// On failure, the error detail from the reply object is
										// shown as a toast.
										ToastUtil.showToast(obj
												.getErrorDetail());
									}
								});
					} else {
						showProgressDialog();
						NetController.getInstance().cancelActivity(
								activityModel.id,
								new BaseController.BaseCallBack<NormalProtocol>() {

									@Override
									public void onSuccess(NormalProtocol obj) {
										dismissDialog();
										ToastUtil.showToast("取消报名成功");
										activityModel.num = activityModel.num
												- 1;
										activityModel.isRegistration = false;
										notifyDataSetChanged();
									}

									@Override
									public void onFail(NormalProtocol obj,
											int errorCode) {
										dismissDialog();
										ToastUtil.showToast(obj
												.getErrorDetail());
									}
								});
					}

				}
			});

			ActivityModel model = (ActivityModel) getItem(position);
			viewHolder.titleView.setText(model.name);
			// Html.fromHtml shows the number in a different colour from the surrounding grey text;
			// model.num is the count that the sign-up buttons change.
			viewHolder.enterView.setText(Html
					.fromHtml("<font color=#999999>已</font><font color='#d24726'>"
							+ model.num
							+ "</font><font color=#999999>人报名</font>"));
			viewHolder.endView
					.setText(Html
							.fromHtml("<font color=#999999>距离结束还有</font><font color='#d24726'>"
									+ model.time + "</font>"));
			// Loaded through the shared ImageLoader with the app-wide default options, so a
			// recycled row shows the new activity's picture.
			ImageLoader.getInstance().displayImage(model.picture,
					viewHolder.imageView, MyApp.defaultOptions);
			return convertView;
		}
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView enterView;
		public TextView endView;
		public Button orderView;
	}
}
