/*
 * Shows one photo's details above a paged list of its comments, and lets the user post a new
 * comment from the action bar. onCreate reads the PhotoModel from the intent, builds the header
 * and the list, and requests page 1. getData sends each page request, and callback merges the
 * response into MyListAdapter, whose rows show the user name and the comment text. pageNumber is
 * state that both share: getData sets it before the request, and callback reads it and rolls it
 * back when a later page fails or comes back empty. Posting goes through saveData and
 * saveCallback, which clear the input and reload from page 1.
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
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.PhotoCommentListProtocol;
import com.dalnotra.qob.network.model.PhotoCommentModel;
import com.dalnotra.qob.network.model.PhotoModel;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

public class AddPhotoCommentActivity extends BaseActivity {

    /**
     * Intent extra key for the Serializable PhotoModel. onCreate reads it without a check, so a
     * caller must supply it, or the later photoModel.id and header reads fail on a null reference.
     */
    public static final String PARAMS_KEY_PHOTO_MODEL = "photo_model";

    private MyActionBar myActionBar;

    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
    public static int REQUEST_CODE = 110;
    ListView actualListView;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Created with the activity, so it exists before onCreate attaches it and before any callback
     * can fill it.
     */
    private MyListAdapter mAdapter = new MyListAdapter();

    /**
     * 1-based index of the last requested page. pageSize stays 100 for every request; only this
     * number changes between requests.
     */
    private int pageNumber = 1;
    private int pageSize = 100;
    private String photoId;
    private EditText contentView;
    private LinearLayout headerLayout;
    private PhotoModel photoModel;

    /**
     * Handles every comment-list response, whether it comes from the first load, a pull gesture,
     * the error-layout retry or the reload after posting.
     */
    private BaseController.BaseCallBack<PhotoCommentListProtocol> callback = new BaseController.BaseCallBack<PhotoCommentListProtocol>() {

        @Override
        public void onSuccess(PhotoCommentListProtocol protocol) {
            dismissDialog();
            // pageNumber above 1 means a pull-up load, so results are appended. Page 1 replaces
            // the whole list. An empty later page only shows the end-of-list toast, keeps the
            // current rows and steps pageNumber back, so the next pull-up asks for that page again.
            if (pageNumber > 1) {
                if (protocol.list.isEmpty()) {
                    pageNumber--;
                    ToastUtil.showToast("已经到底了");
                } else {
                    mAdapter.addList(protocol.list);
                }
            } else {
                mAdapter.setList(protocol.list);
            }
            mAdapter.notifyDataSetChanged();
            defaultLayoutLoadingHelper.showContent();
            // The pull animation is ended on both the success and the failure path, so the list
            // does not stay stuck in its refreshing state.
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onFail(PhotoCommentListProtocol protocol, int errNo) {
            dismissDialog();
            // Only a failed first page swaps in the error layout. A failed later page leaves the
            // rows already shown and is asked for again on the next pull-up.
            if (pageNumber == 1) {
                defaultLayoutLoadingHelper.showError();
            } else {
                pageNumber--;
            }
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Handles the result of posting a comment. The progress dialog was opened by the confirm
     * button before saveData ran.
     */
    private BaseController.BaseCallBack<NormalProtocol> saveCallback = new BaseController.BaseCallBack<NormalProtocol>() {

        @Override
        public void onSuccess(NormalProtocol protocol) {
            dismissDialog();
            ToastUtil.showToast("发布成功");
            contentView.setText("");
            showProgressDialog();
            // After posting, the list reloads from page 1 so the new comment appears in server
            // order. The dialog shown here is dismissed in callback.onSuccess or onFail.
            getData(true);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFail(NormalProtocol protocol, int errNo) {
            dismissDialog();
            // A failed post swaps in the error layout. Its retry command reloads comment page 1
            // and does not resend the comment. The input keeps its text, because only onSuccess
            // clears it.
            defaultLayoutLoadingHelper.showError();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_photo_comment_layout);
        photoModel = (PhotoModel) getIntent().getSerializableExtra(PARAMS_KEY_PHOTO_MODEL);
        // Inflated with no parent and added to the ListView later as a header, so it scrolls along
        // with the comments.
        headerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.photo_info_header, null);
        initHeaderView();
        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("发布照片评论");

        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(),
                R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showContent();
        photoId = photoModel.id;
        contentView = (EditText) findViewById(R.id.content);

        myActionBar.setConfirmText("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty rejects only zero-length text, so a comment made only of spaces is still
                // posted.
                if (TextUtils.isEmpty(contentView.getText().toString())) {
                    ToastUtil.showToast("内容不能为空");
                } else {
                    showProgressDialog();
                    saveData();

                }
            }
        });
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
        // Pull down reloads page 1; pull up asks for the next page.
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
        // The header sits above the comment rows, so the photo's date, title and image stay
        // visible even when there are no comments.
        actualListView.addHeaderView(headerLayout);

        // Replaces the helper built earlier in onCreate, so both the callbacks and the retry
        // command act on this instance. It starts in the loading state until page 1 arrives.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(),
                R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();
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
     * A refresh resets to page 1. Otherwise pageNumber is advanced before the request, so the
     * callback sees the page it asked for. With pageSize 100, the first pull-up asks for page 2
     * and the next for page 3; the callback steps back from a failed or empty page.
     */
    public void getData(boolean isRefresh) {
        if (isRefresh) {
            pageNumber = 1;
        } else {
            pageNumber++;
        }
        NetController.getInstance().getPhotoCommentList(photoId, pageSize, pageNumber, callback);

    }

    /**
     * Fills the header from photoModel, so it must run after photoModel is read and the header is
     * inflated. The local contentView here is the header's title TextView and hides the EditText
     * field of the same name. An empty photo URL hides the image instead of leaving an empty slot.
     */
    public void initHeaderView() {
        TextView dateView = (TextView) headerLayout.findViewById(R.id.pub_date);
        TextView contentView = (TextView) headerLayout.findViewById(R.id.content);
        ImageView imageView = (ImageView) headerLayout.findViewById(R.id.image);
        dateView.setText(photoModel.pubDate);
        contentView.setText(photoModel.title);
        if (TextUtils.isEmpty(photoModel.photo)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(photoModel.photo, imageView,
                    MyApp.defaultOptions);
        }

    }

    /**
     * Sends the input text exactly as typed; the empty check is done by the confirm button before
     * this is called.
     */
    public void saveData() {
        String content = contentView.getText().toString();
        NetController.getInstance().addPhotoComment(photoId, content, saveCallback);
    }

    /**
     * Holds comments in arrival order. setList replaces them for page 1, addList appends later
     * pages, and the caller must call notifyDataSetChanged afterwards.
     */
    class MyListAdapter extends BaseAdapter {
        private LinkedList<PhotoCommentModel> listItems = new LinkedList<PhotoCommentModel>();

        public MyListAdapter() {
        }

        public void setList(List<PhotoCommentModel> list) {
            listItems.clear();
            listItems.addAll(list);
        }

        public void addList(List<PhotoCommentModel> list) {
            listItems.addAll(list);
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int i) {
            return listItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so an id points to a different comment after a
            // reload changes the order.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled; the ViewHolder stored in the tag avoids
            // repeating the findViewById lookups on reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photo_comment_list_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PhotoCommentModel model = (PhotoCommentModel) getItem(position);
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
