/*
 * Lists questions page by page, with a search box, pull-down refresh and pull-up paging. getData
 * sets the refresh flag and pageNumber, then requests one page for the current key through the
 * LatestCallBack wrapper. The shared callback updates hasMore, hands the page to MyListAdapter and
 * hides both spinners. The adapter reads the same refresh flag to choose between replacing and
 * appending, so these fields are state shared by request and reply. Typing stores the key and
 * posts a refresh. Tapping a row opens the detail screen, and tapping its picture opens the doctor
 * screen.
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

public class WenZhenListActivity extends BaseActivity {

    private MyActionBar actionBar;

    private PullToRefreshListView mPullRefreshListView;
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
    /**
     * Created with the activity, so the list view can be given this adapter before any data
     * arrives.
     */
    private MyListAdapter mAdapter = new MyListAdapter();

    ListView actualListView;

    /**
     * Pages are counted from 1, and each holds up to pageSize rows.
     */
    private int pageNumber = 1;
    private int pageSize = 10;

    /**
     * Created during activity construction on the main thread, so posted runnables run on that
     * thread after the current text event returns.
     */
    private Handler handler = new Handler();
    private EditText searchView;
    private ProgressBar progressBar;

    /**
     * The search text sent with every request; it is replaced on each edit of the search box.
     */
    private String key = "";

    /**
     * One callback serves both refresh and load-more. It reads pageNumber and refresh as they are
     * when the response arrives, and getData passes it only the reply to the latest request.
     */
    private BaseController.BaseCallBack<DoctorAskListProtocol> callback = new BaseController.BaseCallBack<DoctorAskListProtocol>() {

        @Override
        public void onSuccess(DoctorAskListProtocol protocol) {
            // A short first page ends paging: for example, 7 rows with pageSize 10 set hasMore to
            // false, so a later pull-up returns from getData without a request. A full first page
            // of 10 leaves it true.
            if (protocol.list.size() < pageSize && pageNumber == 1) {
                hasMore = false;
            }

            // Only an empty later page shows the toast; a partial later page (say 4 of 10) leaves
            // hasMore true, so the next pull-up asks once more, and the empty reply lands here.
            if (protocol.list.isEmpty() && pageNumber > 1) {
                ToastUtil.showToast("没有更多了");
                hasMore = false;
            }

            // setList must run before notifyDataSetChanged, and it reads refresh to decide whether
            // the old rows are cleared first.
            mAdapter.setList(protocol.list);
            mAdapter.notifyDataSetChanged();
            defaultLayoutLoadingHelper.showContent();
            // Stops the pull indicator in either direction; progressBar is the search spinner made
            // visible by the text watcher.
            mPullRefreshListView.onRefreshComplete();
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFail(DoctorAskListProtocol protocol, int errNo) {
            if (pageNumber == 1) {
                defaultLayoutLoadingHelper.showError();
            } else {
                pageNumber--;          // the failed page is asked for again on the next pull-up
            }
            mPullRefreshListView.onRefreshComplete();
            progressBar.setVisibility(View.GONE);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The key is stored before the post, so the queued refresh sends the text as it stands
            // now.
            key = s.toString();

            // Every edit queues its own refresh, so quick typing sends several requests; the
            // latest wrapper lets only the reply to the newest one through.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);

                    getData(true);

                }

            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wen_zhen_list_layout);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
        searchView = (EditText) findViewById(R.id.text_search);
        progressBar = (ProgressBar) findViewById(R.id.text_progress_bar);

        searchView.addTextChangedListener(textWatcher);

        actionBar = (MyActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("发现");

        actionBar.showBackImage(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBar.setConfirmText("我的问问", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WenZhenListActivity.this, MyWenZhenListActivity.class);
                startActivity(intent);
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
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout,
                R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();
        // The retry command run from the error layout shows the loading layout again and restarts
        // from page 1.
        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {

            @Override
            public void exe() {
                defaultLayoutLoadingHelper.showLoading();
                getData(true);
            }
        });
        // The first load is a refresh, so pageNumber starts at 1 and the adapter starts empty.
        getData(true);
    }

    /**
     * Set by getData when a request goes out and read by setList when the reply comes in.
     */
    private boolean refresh = false;
    /**
     * Cleared by a short first page or an empty later page; only a refresh sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Gives each request its callback; only the reply to the latest one reaches callback.
     */
    private BaseController.LatestCallBack<DoctorAskListProtocol> latest = new BaseController.LatestCallBack<DoctorAskListProtocol>();

    public void getData(boolean isRefresh) {
        refresh = isRefresh;
        if (isRefresh) {
            hasMore = true;
            // A refresh always restarts at page 1 and re-enables paging, whatever the earlier
            // replies said.
            pageNumber = 1;
        } else {
            if (hasMore) {
                // Advanced before the request; onFail steps it back so a failed page is not
                // skipped.
                pageNumber++;
            } else {
                // With no more pages, the pull still has to be completed or its indicator would
                // keep spinning; no request is sent and pageNumber stays as it is.
                mPullRefreshListView.onRefreshComplete();
                return;
            }
        }

        // A reply to an older request (an earlier key, or a page asked for before a refresh) is
        // dropped, as refresh and pageNumber no longer describe it.
        NetController.getInstance().getDoctorAskList(key, pageSize, pageNumber, latest.wrap(callback));
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public View answerLayout;
        public View askLayout;
        public TextView askView;
        public TextView nameView;
        public TextView positionView;
        public TextView hospitalView;
        public TextView daView;
        public ImageView picView;
    }

    class MyListAdapter extends BaseAdapter {
        private LinkedList<DoctorAskModel> listItems = new LinkedList<DoctorAskModel>();

        public MyListAdapter() {

        }

        /**
         * Example: after page 1 with 10 rows, a pull-up that returns 10 more appends them to give
         * 20; a later pull-down clears the list and leaves only the new page 1.
         */
        public void setList(List<DoctorAskModel> list) {
            if (refresh) {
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
            // The id is the row's position, so it changes when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder is stored as the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.wen_zhen_list_item, null);
                viewHolder = new ViewHolder();

                viewHolder.askLayout = convertView.findViewById(R.id.ask_layout);
                viewHolder.answerLayout = convertView.findViewById(R.id.answer_layout);
                viewHolder.askView = (TextView) convertView.findViewById(R.id.ask);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.positionView = (TextView) convertView.findViewById(R.id.position);
                viewHolder.hospitalView = (TextView) convertView.findViewById(R.id.hospital);
                viewHolder.daView = (TextView) convertView.findViewById(R.id.da);
                viewHolder.picView = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final DoctorAskModel model = (DoctorAskModel) mAdapter.getItem(position);
            // Both click listeners are set again on every call, because a recycled row still holds
            // listeners that captured an earlier model.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(WenZhenListActivity.this, WenZhenInfoActivity.class);
                    intent.putExtra(WenZhenInfoActivity.PARAMS_KEY_WEN_ZHEN_ID, model.id);
                    startActivity(intent);
                }
            });

            viewHolder.picView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(WenZhenListActivity.this, DoctorInfoActivity.class);
                    intent.putExtra(DoctorInfoActivity.PARAMS_KEY_DOCTOR_ID, model.doctorId);
                    startActivity(intent);
                }
            });

            viewHolder.askView.setText(model.content);
            viewHolder.nameView.setText(model.doctorName);
            viewHolder.positionView.setText(model.doctorPosition);
            viewHolder.hospitalView.setText(model.hospital);
            // No display options are passed, so ImageLoader uses its defaults here.
            ImageLoader.getInstance().displayImage(model.imageUrl, viewHolder.picView);
            // isHuiDa selects which of the two status labels the row shows.
            if (model.isHuiDa) {
                viewHolder.daView.setText("已回答");
            } else {
                viewHolder.daView.setText("待回答");
            }

            return convertView;
        }
    }
}
