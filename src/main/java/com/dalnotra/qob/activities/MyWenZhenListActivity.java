/*
 * Shows a paged list of ask records from NetController, filtered by the text in the search box. A
 * pull-down, a retry from the loading helper and every text change call getData(true), which
 * restarts at page 1; a pull-up calls getData(false) for the next page. Replies come back through
 * one shared callback that reads refresh, pageNumber and hasMore as getData left them. It hands
 * the rows to MyListAdapter, which replaces or appends them. Each row opens a detail screen, and
 * its image opens a doctor screen.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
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
import com.dalnotra.qob.network.model.DoctorAskListProtocol;
import com.dalnotra.qob.network.model.DoctorAskModel;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

public class MyWenZhenListActivity extends BaseActivity {
	private PullToRefreshListView mPullRefreshListView;
	private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
	private MyActionBar actionBar;

	/**
	 * Created with the activity, before onCreate, so the list view can be given it at once; it
	 * holds every row loaded since the last refresh.
	 */
	private MyListAdapter mAdapter = new MyListAdapter();
	/**
	 * 1-based page index. It is reset to 1 by every refresh, advanced only while hasMore is
	 * true, and stepped back when a later page fails.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	private EditText searchView;
	/**
	 * Built when the activity is constructed, so the runnables posted to it run on the main
	 * thread.
	 */
	private Handler handler = new Handler();
	private String key = "";
	ListView actualListView;
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_wen_zhen_list_layout);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
		searchView = (EditText) findViewById(R.id.text_search);
		progressBar = (ProgressBar)findViewById(R.id.text_progress_bar);
		searchView.addTextChangedListener(textWatcher);
		actionBar = (MyActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("我的问问");
		actionBar.showBackImage(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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

		// Add an end-of-list listener
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});

		 actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(mAdapter);
		actualListView.setDividerHeight(0);
		// Switches among the main, no-data and loading layouts; it stays on loading until the
		// first reply calls showContent, showEmpty or showError.
		defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout,
				R.id.loading_layout);
		defaultLayoutLoadingHelper.showLoading();
		// Runs when the helper asks for a retry: shows loading again and restarts from page 1.
		defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {

			@Override
			public void exe() {
				
				defaultLayoutLoadingHelper.showLoading();
				getData(true);
			}
		});
		getData(true);
	}

	/**
	 * One callback serves every request. It reads pageNumber when the response arrives, so it
	 * treats the response as the page last asked for by getData, which passes it only the reply
	 * to the latest request.
	 */
	private BaseController.BaseCallBack<DoctorAskListProtocol> callback = new BaseController.BaseCallBack<DoctorAskListProtocol>() {

		@Override
		public void onSuccess(DoctorAskListProtocol protocol) {
			// A first page shorter than pageSize ends paging: with pageSize 10 and 7 rows, hasMore
			// turns false and later pull-ups only close the spinner. A short later page, such as 4
			// rows on page 3, leaves hasMore true; only an empty later page clears it below.
			if (protocol.list.size() < pageSize&&pageNumber==1) {
				hasMore = false;
			}
			if(protocol.list.isEmpty()&&pageNumber>1){
				ToastUtil.showToast("没有更多了");
				hasMore = false;
			}
			// setList clears the old rows only when the request was a refresh, so page 1 replaces
			// the list and later pages append to it.
			mAdapter.setList(protocol.list);
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			progressBar.setVisibility(View.GONE);
			// showContent comes first, so an empty first page then switches to the empty layout,
			// whose click opens FamilyDoctorActivity.
			defaultLayoutLoadingHelper.showContent();
			if (pageNumber == 1 && protocol.list.isEmpty()) {
				defaultLayoutLoadingHelper.showEmpty("点击前去在线专家咨询",new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent();
						intent.setClass(MyWenZhenListActivity.this, FamilyDoctorActivity.class);
						startActivity(intent);
					}
				});
			}
		}

		@Override
		public void onFail(DoctorAskListProtocol protocol, int errNo) {
			// On page 1 there are no rows worth keeping on screen, so the error layout replaces
			// the list.
			if (pageNumber == 1) {
				defaultLayoutLoadingHelper.showError();
			} else {
				pageNumber--;          // the failed page is asked for again on the next pull-up
			}
			mPullRefreshListView.onRefreshComplete();
			progressBar.setVisibility(View.GONE);
		}
		
	};
	
	/**
	 * Each edit stores the whole text in key and starts a fresh search from page 1, so typing
	 * three letters sends three requests; the latest wrapper lets only the last reply reach
	 * callback.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		

		}

		@Override
		public void afterTextChanged(Editable s) {
			key = s.toString();
		
			// Posted rather than called, so getData runs after the text-change dispatch returns;
			// the progress bar shown here is hidden by both branches of callback.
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
	 * Set by getData and read by setList when the reply arrives, to choose between clearing and
	 * appending.
	 */
	private boolean refresh = false;
	/**
	 * Reset to true by each refresh; cleared by a short first page or an empty later page.
	 */
	private boolean hasMore=true;
	/**
	 * Gives each request its callback; only the reply to the latest one reaches callback.
	 */
	private BaseController.LatestCallBack<DoctorAskListProtocol> latest = new BaseController.LatestCallBack<DoctorAskListProtocol>();
	/**
	 * isRefresh true restarts at page 1 and re-enables paging; false asks for pageNumber + 1, or,
	 * once hasMore is false, just stops the pull-up spinner and sends nothing.
	 */
	public void getData(boolean isRefresh) {
		
			refresh = isRefresh;
			if(isRefresh){
				hasMore = true;
				pageNumber=1;
			}else{
				if(hasMore){
					pageNumber++;
				}else{
					mPullRefreshListView.onRefreshComplete();
					return;
				}
			}
			// A reply to an older request (an earlier key, or a page asked for before a refresh)
			// is dropped, as refresh and pageNumber no longer describe it.
			NetController.getInstance().getMyDoctorAskList(key, pageSize, pageNumber, latest.wrap(callback));
	}
	
	
	private class ViewHolder{
		public TextView nameView;
		public TextView positionView;
		public TextView hospitalView;
		public TextView askView;
		public TextView daView;
		public View askLayout;
		public View answerLayout;
		public ImageView picView;
	}
	class MyListAdapter extends BaseAdapter {

		private LinkedList<DoctorAskModel> listItems = new LinkedList<DoctorAskModel>();

		public MyListAdapter() {

		}

		/**
		 * Appends list to the current rows, clearing them first when the pending request was a
		 * refresh. For example, 10 rows plus a pull-up reply of 10 gives 20; a refresh reply of 3
		 * then gives 3.
		 */
		public void setList(List<DoctorAskModel> list) {
			if(refresh){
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A recycled row keeps its ViewHolder in its tag, so the child views are looked up
			// only when a row is inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.wen_zhen_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.askLayout = convertView.findViewById(R.id.ask_layout);
				viewHolder.answerLayout = convertView.findViewById(R.id.answer_layout);
				viewHolder.askView = (TextView) convertView.findViewById(R.id.ask);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
				viewHolder.positionView = (TextView) convertView.findViewById(R.id.position);
				viewHolder.hospitalView = (TextView) convertView.findViewById(R.id.hospital);
				viewHolder.picView = (ImageView)convertView.findViewById(R.id.img);
				viewHolder.daView = (TextView) convertView.findViewById(R.id.da);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// model is final so the click listeners below capture this position's item; they are
			// set again on every bind because a recycled view may still carry listeners for an
			// earlier row.
			final DoctorAskModel model = (DoctorAskModel) mAdapter.getItem(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					intent.setClass(MyWenZhenListActivity.this, WenZhenInfoActivity.class);
					intent.putExtra(WenZhenInfoActivity.PARAMS_KEY_WEN_ZHEN_ID, model.id);
					startActivity(intent);
				}
			});
			viewHolder.picView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					Intent intent = new Intent();
					intent.setClass(MyWenZhenListActivity.this, DoctorInfoActivity.class);
					intent.putExtra(DoctorInfoActivity.PARAMS_KEY_DOCTOR_ID, model.doctorId);
					startActivity(intent);
				}
			});
			viewHolder.askView.setText(model.content);
			viewHolder.nameView.setText(model.doctorName);
			viewHolder.positionView.setText(model.doctorPosition);
			viewHolder.hospitalView.setText(model.hospital);
			ImageLoader.getInstance().displayImage(model.imageUrl, viewHolder.picView);
			// isHuiDa picks between the answered and the waiting label.
			if(model.isHuiDa){
				viewHolder.daView.setText("已回答");
			}else{
				viewHolder.daView.setText("待回答");
			}
			
			return convertView;
		}
		
	}
}
