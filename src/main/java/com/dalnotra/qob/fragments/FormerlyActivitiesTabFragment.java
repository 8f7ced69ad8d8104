/*
 * Lists past activity entries in a pull-to-refresh list, ten per page from
 * NetController.getFormerlyActivities, with DefaultLayoutLoadingHelper switching between the
 * loading, error and content layouts. getData picks the page, and the shared callback either
 * replaces the rows for page 1 or appends later pages. The callback steps pageNumber back when a
 * later page is empty or fails. There is no end-of-list flag, so every pull-up sends a request.
 * Each row opens ActivityInfoActivity by id, and its button joins or cancels registration,
 * updating the model's flag and count locally on success.
 */
package com.dalnotra.qob.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class FormerlyActivitiesTabFragment extends BaseFragment {

    private PullToRefreshListView mPullRefreshListView;
    ListView actualListView;
    private MyListAdapter mAdapter = new MyListAdapter();
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    /**
     * Kept empty because the framework recreates fragments through a public no-argument
     * constructor.
     */
    public FormerlyActivitiesTabFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set in onCreateView and used by the adapter to inflate rows, so rows can only be built after
     * that method has run.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inf,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inf.inflate(R.layout.formerly_activities_layout,null);
        inflater = inf;
        mPullRefreshListView = (PullToRefreshListView)root.findViewById(R.id.pull_to_refresh_list);
        // Pull-up asks for the next page; pull-down reloads page 1 and replaces every row.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                getData(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                getData(true);
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                                                              @Override
                                                              public void onLastItemVisible() {
                                                              }
                                                          }
        );

        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        actualListView.setAdapter(mAdapter);
        actualListView.setDividerHeight(0);

        // Starts on the loading layout; the first successful response switches to content and a
        // failed first page switches to the error layout.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(root,R.id.main_layout,R.id.no_data_layout,R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();
        // When the helper runs this command, it shows loading again and requests page 1.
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
     * The 1-based page last requested; getData raises or resets it, and the callback lowers it
     * after an empty or failed later page.
     */
    private int pageNumber = 1;
    private int pageSize = 10;

    /**
     * Shared by every list request, so it reads pageNumber as the most recent getData call set it.
     */
    private BaseController.BaseCallBack<ActivityListProtocol> callback = new BaseController.BaseCallBack<ActivityListProtocol>() {

        @Override
        public void onSuccess(ActivityListProtocol t) {


            // Later pages are appended. An empty later page only shows a toast and leaves the list
            // as it was. pageNumber steps back, so the next pull-up asks for the empty page again.
            if(pageNumber>1) {
                if (t.list.isEmpty()) {
                    ToastUtil.showToast("已经到底了");
                    pageNumber--;
                } else {
                    mAdapter.addList(t.list);
                }
            }else{
                // Page 1 replaces all rows, so a pull-down after scrolling through three pages
                // starts over with at most pageSize rows.
                mAdapter.setList(t.list);
            }

            // Runs on every success; an empty first page still ends on the content layout, with no
            // rows.
            mAdapter.notifyDataSetChanged();
            defaultLayoutLoadingHelper.showContent();
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onFail(ActivityListProtocol protocol, int errId) {
            // A failed first page has nothing to show, so the error layout replaces the list;
            // after a failed later page the loaded rows stay visible.
            if(pageNumber==1) {
                defaultLayoutLoadingHelper.showError();
            }else{
                pageNumber--;   // the failed page is asked for again on the next pull-up
            }
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Every pull-up raises the page and requests it. getData(true) returns to page 1 from any
     * page, and the callback then replaces rows instead of appending them.
     */
    public void getData(boolean refresh){
         if(refresh){
            pageNumber = 1;
        }else{
            pageNumber++;
        }
        NetController.getInstance().getFormerlyActivities(pageSize,pageNumber,callback);
    }

    /**
     * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder{
        public ImageView imageView;
        public TextView titleView;
        public TextView enterView;
        public TextView endView;
        public Button orderView;
    }

    class MyListAdapter extends BaseAdapter {

        private LinkedList<ActivityModel> listItems = new LinkedList<ActivityModel>();

        public MyListAdapter() {

        }

        /**
         * Replaces every row; used for page 1.
         */
        public void setList(List<ActivityModel> list){
            listItems.clear();
            listItems.addAll(list);
        }

        /**
         * Appends after the rows already there; used for non-empty later pages, so rows from
         * earlier pages keep their positions.
         */
        public void addList(List<ActivityModel> list){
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
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated and its views looked up once; a recycled row reuses the holder
            // stored in its tag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.formerly_activities_item,null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.imageView = (ImageView)convertView.findViewById(R.id.img);
                viewHolder.titleView = (TextView)convertView.findViewById(R.id.title);
                viewHolder.enterView = (TextView)convertView.findViewById(R.id.enter);
                viewHolder.endView = (TextView)convertView.findViewById(R.id.end);
                viewHolder.orderView = (Button)convertView.findViewById(R.id.order);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // The row and button listeners are set on every bind because rows are recycled; both
            // capture this position's model.
            final ActivityModel activityModel = (ActivityModel)mAdapter.getItem(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActivityInfoActivity.class);
                    intent.putExtra(ActivityInfoActivity.PARAMS_KEY_ACTIVITY_ID, activityModel.id);
                    startActivity(intent);
                }
            });

            // Read once at bind time. The button listener uses this value, and the
            // notifyDataSetChanged after a join or cancel rebinds the row, so the next tap sees
            // the new state.
            final boolean isJoind = activityModel.isRegistration;

            if(isJoind){
                viewHolder.orderView.setText("取消报名");
            }else{
                viewHolder.orderView.setText("马上预约");
            }
            viewHolder.orderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not yet registered, so this tap joins. For example, with num 5, a successful
                    // join sets the flag and makes num 6, and the rebind shows the cancel label
                    // and a count of 6.
                    if(!isJoind) {
                        showProgressDialog();
                        NetController.getInstance().joinInActivity(activityModel.id, new BaseController.BaseCallBack<NormalProtocol>() {

                            @Override
                            public void onSuccess(NormalProtocol t) {
                                dismissDialog();
                                ToastUtil.showToast("报名成功");
                                activityModel.isRegistration = true;
                                activityModel.num = activityModel.num + 1;
                                MyListAdapter.this.notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(NormalProtocol protocol, int errId) {
                                dismissDialog();
                                ToastUtil.showToast(protocol.getErrorDetail());
                            }
                        });
                    }else{
                        showProgressDialog();
                        // Already registered, so this tap cancels: success clears the flag and
                        // lowers num by one.
                        NetController.getInstance().cancelActivity(activityModel.id,new BaseController.BaseCallBack<NormalProtocol>(){

                            @Override
                            public void onSuccess(NormalProtocol t) {
                                dismissDialog();
                                ToastUtil.showToast("取消报名成功");
                                activityModel.isRegistration = false;
                                activityModel.num = activityModel.num - 1;
                                MyListAdapter.this.notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(NormalProtocol protocol, int errId) {
                                dismissDialog();
                                ToastUtil.showToast(protocol.getErrorDetail());
                            }
                        });
                    }
                }
            });

            // The same object as activityModel above, fetched again by position.
            ActivityModel model = (ActivityModel)getItem(position);
            viewHolder.titleView.setText(model.name);
            // Html.fromHtml builds one styled line with the count between two fixed grey parts,
            // the count in its own colour.
            viewHolder.enterView.setText( Html.fromHtml("<font color=#999999>已</font><font color='#d24726'>"+model.num+"</font><font color=#999999>人报名</font>"));
            // Every row gets the same fixed ended label; nothing item-specific is bound here.
            viewHolder.endView.setText("活动已结束");
            // ImageLoader fills the image view from the picture URL using the app-wide default
            // options.
            ImageLoader.getInstance().displayImage(model.picture,viewHolder.imageView, MyApp.defaultOptions);

            return convertView;
        }
    }

}
