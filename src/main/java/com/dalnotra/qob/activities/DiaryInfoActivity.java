/*
 * Shows one diary entry, passed in the intent, as a header above a list of its comments fetched
 * from the server. onCreate reads the serialized DiaryModel, fills the header from it, puts the
 * header and the adapter on the list, shows the loading state and calls getData. getData asks for
 * one page of comments for the diary id. The callback then replaces the adapter's contents and
 * switches the layout helper to content, or to its error state when the first page fails. The
 * intent must carry the model, since both the header setup and the id lookup dereference it.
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

public class DiaryInfoActivity extends BaseActivity {
    /**
     * Intent extra key under which callers put a Serializable DiaryModel; onCreate casts it back
     * and reads its id and display fields.
     */
    public static final String PARAMS_KEY_DIARY_MODEL = "diary_model";

    /**
     * Request code exposed to callers that start this screen for a result; saveCallback reports
     * RESULT_OK on success.
     */
    public static int REQUEST_CODE = 110;

    private MyActionBar myActionBar;
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
    private DiaryModel diaryModel;
    private String diaryId;
    private EditText contentView;

    private MyListAdapter mAdapter = new MyListAdapter();

    ListView actualListView;

    private LinearLayout headerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_info_layout);
        diaryModel = (DiaryModel)getIntent().getSerializableExtra(PARAMS_KEY_DIARY_MODEL);
        // Inflated with no parent so it can later be passed to addHeaderView; initHeaderView needs
        // diaryModel, which is read just above.
        headerLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.diary_info_header, null);
        initHeaderView();
        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("查看日记");
        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiaryInfoActivity.this.finish();
            }
        });

        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showContent();
        diaryId = diaryModel.id;

        contentView = (EditText)findViewById(R.id.content);

        actualListView = (ListView) findViewById(R.id.pull_to_refresh_list);
        actualListView.setDividerHeight(0);

        // On older platform versions addHeaderView is only accepted before setAdapter, so this
        // order keeps the header working there.
        actualListView.addHeaderView(headerLayout);
        actualListView.setAdapter(mAdapter);

        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(this.getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        // The loading view stays until the comment callback switches to content or to error.
        defaultLayoutLoadingHelper.showLoading();
        getData(true);
    }

    /**
     * Page numbers start at 1; a refresh resets to 1, and onFail checks for 1 to decide whether a
     * failure replaces the screen with the error state.
     */
    private int pageNumber = 1;
    private int pageSize = 10;

    /**
     * The request is asynchronous and its result arrives in callback; passing true restarts from
     * page 1 with pageSize items per page.
     */
    public void getData(boolean isRefresh) {
        if (isRefresh) {
            pageNumber = 1;
        }
        NetController.getInstance().getDiaryCommentList(diaryId, pageSize, pageNumber, callback);
    }

    private BaseController.BaseCallBack<DiaryCommentListProtocol> callback = new BaseController.BaseCallBack<DiaryCommentListProtocol>() {

        @Override
        public void onSuccess(DiaryCommentListProtocol result) {
            // setList replaces rather than appends, so the list shows only the latest response;
            // for example, a page of 10 comments gives a count of 10 plus the header row.
            mAdapter.setList(result.list);
            mAdapter.notifyDataSetChanged();
            defaultLayoutLoadingHelper.showContent();
        }

        @Override
        public void onFail(DiaryCommentListProtocol result, int errNo) {
            // Only a failed first page shows the error layout; a failure on a later page leaves
            // the current list on screen.
            if (pageNumber== 1) {
                defaultLayoutLoadingHelper.showError();
            }
        }

    };

    /**
     * Fills the header from diaryModel. The love row and the image are set to GONE when their
     * field is null or empty, so they take no space, and the image is loaded asynchronously with
     * the app's default options.
     */
    public void initHeaderView() {
        TextView pubDateView = (TextView)headerLayout.findViewById(R.id.pub_date);
        TextView contentTextView = (TextView)headerLayout.findViewById(R.id.content);
        ImageView imageView = (ImageView)headerLayout.findViewById(R.id.image);

        TextView loveUserView = (TextView)headerLayout.findViewById(R.id.love_user);
        View loveLayout = headerLayout.findViewById(R.id.love_layout);

        pubDateView.setText(diaryModel.pubDate);
        contentTextView.setText(diaryModel.content);

        if (!TextUtils.isEmpty(diaryModel.loveUser)) {
            loveLayout.setVisibility(View.VISIBLE);
            loveUserView.setText(diaryModel.loveUser);
        } else {
            loveLayout.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(diaryModel.image)){
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(diaryModel.image, imageView, MyApp.defaultOptions);
        }
    }

    /**
     * Backs the comment rows. Positions index straight into listItems, which setList alone
     * refills.
     */
    class MyListAdapter extends BaseAdapter {

        private LinkedList<DiaryCommentModel> listItems = new LinkedList<DiaryCommentModel>();

        public MyListAdapter() {

        }

        /**
         * Clears first, so an empty list empties the view; the argument must not be null, since
         * addAll rejects null.
         */
        public void setList(List<DiaryCommentModel> list) {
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
            // The row id is just its position, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as its tag, so the child lookups run
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = DiaryInfoActivity.this.getLayoutInflater().inflate(R.layout.diary_comment_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView)convertView.findViewById(R.id.name);
                viewHolder.contentView = (TextView)convertView.findViewById(R.id.content);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }


            DiaryCommentModel model = (DiaryCommentModel)getItem(position);
            viewHolder.nameView.setText(model.userName);
            viewHolder.contentView.setText(model.comment);
            return convertView;
        }
    }

    /**
     * Caches a row's two text views so getView skips findViewById on reused rows.
     */
    private class ViewHolder {
        public TextView nameView;
        public TextView contentView;
    }

    /**
     * On success it shows a toast, sets RESULT_OK and closes the screen, so a caller waiting on
     * REQUEST_CODE sees success. On failure it switches the layout helper to its error state.
     */
    private BaseController.BaseCallBack<NormalProtocol> saveCallback = new BaseController.BaseCallBack<NormalProtocol>() {

        @Override
        public void onSuccess(NormalProtocol result) {
            ToastUtil.showToast("发布成功");
            mAdapter.notifyDataSetChanged();
            DiaryInfoActivity.this.setResult(RESULT_OK);
            DiaryInfoActivity.this.finish();
        }

        @Override
        public void onFail(NormalProtocol result, int errNo) {
            defaultLayoutLoadingHelper.showError();
        }

    };

}
