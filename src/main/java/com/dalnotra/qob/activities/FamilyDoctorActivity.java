/*
 * Shows a paged list of doctors fetched from the network. Pull-down reloads from the first page
 * and pull-up appends the next page. getData sets pageNumber and asks NetController for one page
 * of pageSize items. The shared callback then replaces or extends the adapter's list depending on
 * pageNumber, switches the loading helper to content or error, and ends the pull gesture. Tapping
 * a row opens the doctor's detail screen with its id, and the action bar button opens another list
 * screen.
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
import com.dalnotra.qob.network.model.DoctorListProtocol;
import com.dalnotra.qob.network.model.DoctorModel;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

public class FamilyDoctorActivity extends BaseActivity {
    private PullToRefreshListView mPullRefreshListView;
    private MyListAdapter mAdapter = new MyListAdapter();
    /**
     * Page index sent with each request, starting at 1. getData resets or increments it before the
     * request, and the callback moves it back when a later page comes back empty or fails, so the
     * next pull-up asks for the same page again.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * One callback serves every page request and reads pageNumber when the reply arrives, so it
     * depends on pageNumber still holding the value the request was sent with.
     */
    private BaseController.BaseCallBack<DoctorListProtocol> callback = new BaseController.BaseCallBack<DoctorListProtocol>() {
        @Override
        public void onSuccess(DoctorListProtocol protocol) {
            // Page 1 replaces the list, so a pull-down drops rows from earlier pages; later pages
            // are appended. Example: after pages 1 and 2 (20 rows), a pull-up sets pageNumber to
            // 3; an empty reply shows the end toast and sets it back to 2, so the next pull-up
            // again asks for page 3.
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
            mAdapter.notifyDataSetChanged();
            // Switches from the loading or error layout to the list, which is hidden while the
            // helper shows loading at start-up.
            defaultLayoutLoadingHelper.showContent();
            // Ends the pull indicator; without it the list would stay in its refreshing state
            // after a pull gesture.
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onFail(DoctorListProtocol protocol, int errNo) {

            // Only a failed first page shows the error layout, whose retry command reloads page 1;
            // a failed later page keeps the rows already shown.
            if (pageNumber == 1) {
                defaultLayoutLoadingHelper.showError();
            } else {
                pageNumber--;          // the failed page is asked for again on the next pull-up
            }
            mPullRefreshListView.onRefreshComplete();
        }
    };
    ListView actualListView;
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    private MyActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.family_doctor_layout);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);

        actionBar = (MyActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("育儿专家");
        actionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setConfirmText("发现", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FamilyDoctorActivity.this, WenZhenListActivity.class);
                startActivity(intent);
            }
        });

        // OnRefreshListener2 gives a separate callback for each direction: down reloads from page
        // 1, up loads the next page.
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

        // The helper toggles between the main, no-data and loading layouts under the root view,
        // and shows loading until the first reply arrives.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout,
                R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();
        // Retry command run from the error layout: it shows loading again and reloads page 1.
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
     * isRefresh true resets to page 1 and false advances one page; the request carries the updated
     * number and the shared callback handles the reply.
     */
    public void getData(boolean isRefresh) {
        if (isRefresh) {
            pageNumber = 1;
        } else {
            pageNumber++;
        }

        NetController.getInstance().getDoctorList(pageSize, pageNumber, callback);
    }


    /**
     * Holds a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        public TextView nameView;
        public TextView departmentView;
        public TextView companyView;
        public TextView goodAtView;
        public ImageView imgView;
    }


    class MyListAdapter extends BaseAdapter {

        /**
         * Rows in display order. Only setList and addList change it, and the caller must call
         * notifyDataSetChanged afterwards, as the callback does.
         */
        private LinkedList<DoctorModel> listItems = new LinkedList<DoctorModel>();

        public MyListAdapter() {

        }

        public void setList(List<DoctorModel> list) {
            listItems.clear();
            listItems.addAll(list);
        }

        public void addList(List<DoctorModel> list) {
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
            // A null convertView means no recycled row is available, so the row is inflated and
            // its views cached; otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.family_doctor_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.goodAtView = (TextView) convertView.findViewById(R.id.goodAt);
                viewHolder.companyView = (TextView) convertView.findViewById(R.id.company);
                viewHolder.departmentView = (TextView) convertView.findViewById(R.id.department);
                viewHolder.imgView = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final DoctorModel doctorModel = (DoctorModel) mAdapter.getItem(position);
            // The listener is set again on every bind, recycled rows included, so a click opens
            // the doctor currently shown in that row, by its id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(FamilyDoctorActivity.this, DoctorInfoActivity.class);
                    intent.putExtra(DoctorInfoActivity.PARAMS_KEY_DOCTOR_ID, doctorModel.id);
                    startActivity(intent);
                }
            });
            DoctorModel model = (DoctorModel) this.getItem(position);

            viewHolder.nameView.setText(model.doctorName);
            viewHolder.departmentView.setText(model.title);
            viewHolder.companyView.setText(model.hospital);
            viewHolder.goodAtView.setText(model.goodAt);
            // The icon URL is loaded into the image view asynchronously, using the app's shared
            // display options.
            ImageLoader.getInstance().displayImage(model.ico, viewHolder.imgView, MyApp.defaultOptions);

            return convertView;
        }

    }

}
