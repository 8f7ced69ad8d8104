/*
 * Shows a diary entry, passed in through the intent, as a header above a paged list of that
 * entry's comments, and lets the user post a new comment. onCreate builds the header, the action
 * bar, the pull-to-refresh list and the loading helper, then loads page 1. getData and the shared
 * callback meet through pageNumber: getData adjusts it before sending, and the callback reads it
 * to choose between replacing and appending the adapter's items. The confirm button checks the
 * text, saveData posts it, and saveCallback sets RESULT_OK and closes the screen.
 */
package com.dalnotra.qob.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dalnotra.qob.network.model.DiaryCommentListProtocol;
import com.dalnotra.qob.network.model.DiaryCommentModel;
import com.dalnotra.qob.network.model.DiaryModel;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 发布日记评论
 */
public class AddDiaryCommentActivity extends BaseActivity {


    public static int REQUEST_CODE = 110;

    /**
     * Intent extra key; its value must be a Serializable DiaryModel, because onCreate reads its
     * fields with no null check.
     */
    public static final String PARAMS_KEY_DIARY_MODEL = "diary_model";
    ListView actualListView;
    private LinearLayout headerLayout;
    private DiaryModel diaryModel;
    private PullToRefreshListView mPullRefreshListView;
    private MyActionBar myActionBar;

    private MyListAdapter mAdapter = new MyListAdapter();
    /**
     * One-based page index shared by getData and callback; it is always changed before a request
     * and corrected in the callback.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
    private EditText contentView;
    private String diaryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_diary_comment_layout);


        // diaryModel must be read before initHeaderView and the diaryId assignment, since both use
        // it.
        diaryModel = (DiaryModel) getIntent().getSerializableExtra(PARAMS_KEY_DIARY_MODEL);

        // Inflated with no parent; it becomes the list header once the ListView exists.
        headerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.diary_info_header, null);

        initHeaderView();


        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("发布日记评论");
        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A second helper over the same layout ids replaces this one further down, and that later
        // instance is the one the callbacks use.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showContent();


        diaryId = diaryModel.id;
        contentView = (EditText) findViewById(R.id.content);

        myActionBar.setConfirmText("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // TextUtils.isEmpty checks only for null or zero length, so text made of spaces
                // passes and is posted.
                if (TextUtils.isEmpty(contentView.getText().toString())) {
                    ToastUtil.showToast("内容不能为空");
                    return;
                }


                saveData();

            }
        });

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
        // Pull-down reloads from page 1, and pull-up asks for the next page.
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
        // Empty body, so reaching the last item loads nothing; more items load only on a pull-up.
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });


        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mAdapter);
        actualListView.setDividerHeight(0);
        actualListView.addHeaderView(headerLayout);


        // Starts in the loading state because the first request is sent at the end of onCreate.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();
        // The command this helper runs to reload; like a pull-down, it restarts from page 1.
        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {
            @Override
            public void exe() {
                defaultLayoutLoadingHelper.showLoading();
                getData(true);
            }
        });

        // Initial load of page 1.
        getData(true);
    }

    /**
     * A refresh resets to page 1. Loading more raises pageNumber before the request, so the
     * callback can tell append from replace. After two pull-ups it asks for page 3 with 10 items
     * per page; the callback steps back from a failed page.
     */
    public void getData(boolean isRefresh) {

        if (isRefresh) {
            pageNumber = 1;
        } else {
            pageNumber++;
        }

        // callback is a single shared field, so each response reads pageNumber as it is when the
        // response arrives, not the page that request asked for.
        NetController.getInstance().getDiaryCommentList(diaryId, pageSize, pageNumber, callback);
    }


    /**
     * Fills the header from diaryModel. The local contentView hides the EditText field of the same
     * name inside this method.
     */
    public void initHeaderView() {

        TextView dateView = (TextView) headerLayout.findViewById(R.id.pub_date);
        TextView contentView = (TextView) headerLayout.findViewById(R.id.content);
        ImageView imageView = (ImageView) headerLayout.findViewById(R.id.image);


        dateView.setText(diaryModel.pubDate);
        contentView.setText(diaryModel.content);

        // An image URL that is null or empty hides the ImageView; otherwise the shared ImageLoader
        // loads it with the app's default options.
        if (TextUtils.isEmpty(diaryModel.image)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(diaryModel.image, imageView, MyApp.defaultOptions);
        }

    }

    private BaseController.BaseCallBack<DiaryCommentListProtocol> callback = new BaseController.BaseCallBack<DiaryCommentListProtocol>() {

        @Override
        public void onSuccess(DiaryCommentListProtocol protocol) {

            // For example, with pageNumber 3 and an empty list, a toast appears and pageNumber
            // drops to 2, so the next pull-up asks for page 3 again.
            if (pageNumber > 1) {

                if (protocol.list.isEmpty()) {
                    ToastUtil.showToast("已经到底了");
                    pageNumber--;
                } else {
                    mAdapter.addList(protocol.list);
                }

            } else {
                // Page 1 always replaces the list, so an empty first page clears it but still
                // shows the content layout.
                mAdapter.setList(protocol.list);
            }
            mAdapter.notifyDataSetChanged();

            defaultLayoutLoadingHelper.showContent();
            // Stops the pull indicator; both callback paths call this, or the indicator would keep
            // spinning.
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onFail(DiaryCommentListProtocol protocol, int errNo) {

            // Only a first-page failure swaps in the error layout. A failed later page keeps the
            // items already shown and is asked for again on the next pull-up.
            if(pageNumber==1) {
                defaultLayoutLoadingHelper.showError();
            } else {
                pageNumber--;
            }
            mPullRefreshListView.onRefreshComplete();
        }
    };


    /**
     * The progress dialog stays up until saveCallback dismisses it on either outcome.
     */
    public void saveData() {

        showProgressDialog();
        String content = contentView.getText().toString();
        NetController.getInstance().addDiaryComment(diaryId, content, saveCallback);
    }

    private BaseController.BaseCallBack<NormalProtocol> saveCallback = new BaseController.BaseCallBack<NormalProtocol>() {

        @Override
        public void onSuccess(NormalProtocol protocol) {

            ToastUtil.showToast("发布成功");
            dismissDialog();
            mAdapter.notifyDataSetChanged();
            // RESULT_OK goes back to the activity that started this one for a result.
            setResult(RESULT_OK);
            finish();

        }

        @Override
        public void onFail(NormalProtocol protocol, int errNo) {
            dismissDialog();
            // On failure the dialog closes and the helper switches to its error layout; the screen
            // stays open.
            defaultLayoutLoadingHelper.showError();

        }
    };

    /**
     * Holds the comments in server order. getItemId returns the position, so item ids change when
     * the list is replaced.
     */
    class MyListAdapter extends BaseAdapter {

        private LinkedList<DiaryCommentModel> listItems = new LinkedList<DiaryCommentModel>();

        public MyListAdapter() {
        }

        /**
         * Clears and then copies, so the adapter keeps its own list; addAll throws
         * NullPointerException if list is null.
         */
        public void setList(List<DiaryCommentModel> list) {
            listItems.clear();
            listItems.addAll(list);
        }

        public void addList(List<DiaryCommentModel> list) {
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
            // View-holder pattern: the child lookups run only when a row is first inflated, and
            // recycled rows reuse them through the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.diary_comment_list_item, null);
                viewHolder = new ViewHolder();

                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DiaryCommentModel model = (DiaryCommentModel) getItem(position);
            viewHolder.nameView.setText(model.userName);
            viewHolder.contentView.setText(model.comment);

            return convertView;

        }
    }

    private class ViewHolder {
        public TextView nameView;
        public TextView contentView;
    }


}
