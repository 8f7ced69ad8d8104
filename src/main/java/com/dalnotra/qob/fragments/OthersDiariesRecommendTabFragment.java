/*
 * Shows a paged, pull-to-refresh list of diary entries from the recommend feed, with like, comment
 * and detail actions on each row. onCreateView sets up the list and loading helper and calls
 * getData(true). getData sets pageNumber, hasMore and refresh and sends the request, and one
 * shared callback hands each result to MyListAdapter. The adapter either replaces or extends its
 * rows according to the refresh flag left by the latest getData call. Pull-down starts over at
 * page 1, and pull-up fetches the next page while hasMore is true.
 */
package com.dalnotra.qob.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.dalnotra.qob.activities.AddDiaryActivity;
import com.dalnotra.qob.activities.AddDiaryCommentActivity;
import com.dalnotra.qob.activities.DiaryInfoActivity;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.DiaryListProtocol;
import com.dalnotra.qob.network.model.DiaryModel;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 他们的日记
 */
public class OthersDiariesRecommendTabFragment extends BaseFragment {

    /**
     * Request code used when starting the add-diary screen. onActivityResult reloads on any
     * RESULT_OK without looking at request codes.
     */
    public static final int DIARY_LIST_REQUEST = 1;

    private ImageView addDiaryView;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Stored in onCreateView and later used by getView, so rows cannot be inflated before the view
     * has been created.
     */
    private LayoutInflater inflater;
    ListView actualListView;

    /**
     * Built with the fragment. It reads the outer refresh flag each time a page arrives.
     */
    private MyListAdapter mAdapter = new MyListAdapter();

    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
    /**
     * One-based page index sent with each request. A refresh sets it to 1, a pull-up increments
     * it, and onFail decrements it after a failed later page.
     */
    private int pageNumber = 1;
    /**
     * A first page shorter than 10 items means there is nothing more; for example, 4 items on page
     * 1 sets hasMore to false.
     */
    private int pageSize = 10;
    /**
     * Serves every list request without knowing which call it answers. It uses whatever pageNumber
     * and refresh hold when the response arrives.
     */
    private BaseController.BaseCallBack<DiaryListProtocol> callback = new BaseController.BaseCallBack<DiaryListProtocol>() {
        @Override
        public void onSuccess(DiaryListProtocol protocol) {
            // The size test applies only to page 1. Later pages stop paging only when they come
            // back empty.
            if (protocol.list.size() < pageSize && pageNumber == 1) {
                hasMore = false;
            }
            // Example: page 2 comes back with 0 items, so "no more" is toasted and later pull-ups
            // skip the request until a refresh.
            if (protocol.list.isEmpty() && pageNumber > 1) {
                ToastUtil.showToast("没有更多了");
                hasMore = false;
            }
            // The rows are cleared first if the request came from a refresh; otherwise they are
            // appended.
            mAdapter.setList(protocol.list);
            mAdapter.notifyDataSetChanged();
            // Shows the list in place of the loading or error layout and ends the pull animation.
            defaultLayoutLoadingHelper.showContent();
            mPullRefreshListView.onRefreshComplete();

        }

        @Override
        public void onFail(DiaryListProtocol protocol, int errNo) {
            // Only a failed first page switches to the error layout; a failure on a later page
            // keeps the rows already shown.
            if (pageNumber == 1)
                defaultLayoutLoadingHelper.showError();
            else
                pageNumber--;   // the failed page is asked for again on the next pull-up
            mPullRefreshListView.onRefreshComplete();
        }
    };
    /**
     * Set by getData before each request and read by setList in the callback to decide whether
     * existing rows are discarded.
     */
    private boolean refresh = false;
    /**
     * Becomes false when the feed runs out. getData then skips both the page increment and the
     * request, and only a refresh restores it.
     */
    private boolean hasMore = true;
    /**
     * Created on the thread that builds the fragment. It posts the completion of pulls that send
     * no request.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.diary_list_layout, null);
        this.inflater = inflater;
        mPullRefreshListView = (PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_list);
        addDiaryView = (ImageView) root.findViewById(R.id.img);
        // Starts the diary editor for a result. The button is hidden a few lines below and gets no
        // taps while it stays GONE.
        addDiaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddDiaryActivity.class);
                startActivityForResult(intent, DIARY_LIST_REQUEST);
            }
        });
        // A downward pull calls getData(true) and an upward pull calls getData(false).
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
        // The add button is hidden, so this tab offers no way to write a diary.
        addDiaryView.setVisibility(View.GONE);
        // The listener does nothing, so new pages load only on an explicit pull-up, not when the
        // last row scrolls into view.
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });
        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mAdapter);
        actualListView.setDividerHeight(0);
        // Handles the main, no-data and loading layouts in root. It starts in loading until the
        // first response arrives.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(root, R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();
        // The reload command goes back to the loading state and requests page 1 again.
        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {

            @Override
            public void exe() {
                defaultLayoutLoadingHelper.showLoading();
                getData(true);
            }
        });
        // The initial request is sent while the view is being created; the callback later fills
        // the list.
        getData(true);
        return root;
    }

    /**
     * get list data
     */
    public void getData(boolean isRefresh) {
        // Stored before the request, because setList reads it only when the reply comes back.
        refresh = isRefresh;
        // Example: with pages 1 to 4 loaded, a pull-down resets pageNumber to 1 and hasMore to
        // true, and the adapter clears when page 1 arrives.
        if (isRefresh) {
            hasMore = true;
            pageNumber = 1;
        } else {
            // The page increments only while more data is expected, so pull-ups at the end leave
            // pageNumber unchanged.
            if (hasMore) {
                pageNumber++;
            }
        }
        if (hasMore) {
            NetController.getInstance().getDiaryListForRecommend(pageSize, pageNumber, callback);
        } else {
            // No request is sent, but the pull must still end. The call is posted so that it runs
            // after the refresh listener has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshListView.onRefreshComplete();
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any OK result, whether it came from the editor or the comment screen.
        if (resultCode == Activity.RESULT_OK)
            getData(true);
    }

    /**
     * Holds all loaded rows in a LinkedList, where get(position) walks the list.
     */
    class MyListAdapter extends BaseAdapter {
        private LinkedList<DiaryModel> listItems = new LinkedList<DiaryModel>();

        public MyListAdapter() {
        }

        /**
         * Clears only if the latest getData call was a refresh. Entries repeated across pages are
         * kept twice.
         */
        public void setList(List<DiaryModel> list) {
            if (refresh)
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
            // Returns the position as the id, so an item's id changes when the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A new row is inflated only when no recycled view is offered, and its children are
            // cached in a ViewHolder tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.diary_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                viewHolder.pubDateView = (TextView) convertView.findViewById(R.id.pub_date);
                viewHolder.commentView = (TextView) convertView.findViewById(R.id.comment_text);
                viewHolder.loveView = (TextView) convertView.findViewById(R.id.love_text);
                viewHolder.loveLayout = convertView.findViewById(R.id.love_layout);
                viewHolder.commentLayout = convertView.findViewById(R.id.comment_layout);
                viewHolder.commentImageView = (ImageView) convertView.findViewById(R.id.comment_image);
                viewHolder.loveImageView = (ImageView) convertView.findViewById(R.id.love_image);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The listeners are attached on every bind, so a recycled row acts on the item it now
            // shows.
            final DiaryModel diaryModel = (DiaryModel) mAdapter.getItem(position);
            final ViewHolder holder = viewHolder;

            // A like tap shows a progress dialog and sends the like for this diary's id. On
            // success the model's count and the row text go up by one; on failure the protocol's
            // error detail is toasted.
            viewHolder.loveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    NetController.getInstance().loveDiary(diaryModel.id, new BaseController.BaseCallBack<NormalProtocol>() {
                        @Override
                        public void onSuccess(NormalProtocol normalProtocol) {
                            dismissDialog();
                            // Keeps one more than the bound count, e.g. loveNum 5 becomes 6.
                            diaryModel.loveNum = diaryModel.loveNum + 1;
                            holder.loveView.setText(diaryModel.loveNum + "");
                        }

                        @Override
                        public void onFail(NormalProtocol normalProtocol, int errNo) {
                            ToastUtil.showToast(normalProtocol.getErrorDetail());
                            dismissDialog();
                        }
                    });
                }
            });

            // Sends the model under "diary_model" to the comment screen. A RESULT_OK from it
            // triggers a refresh in onActivityResult.
            viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("diary_model", diaryModel);
                    intent.setClass(getActivity(), AddDiaryCommentActivity.class);
                    intent.putExtras(mBundle);
                    startActivityForResult(intent, AddDiaryCommentActivity.REQUEST_CODE);
                }
            });

            // A tap on the row body opens the diary's detail screen with this model.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DiaryInfoActivity.class);
                    intent.putExtra(DiaryInfoActivity.PARAMS_KEY_DIARY_MODEL, diaryModel);
                    startActivity(intent);
                }
            });

            viewHolder.contentView.setText(diaryModel.content);
            viewHolder.commentView.setText(diaryModel.commentNum);
            // The count is turned into text by concatenating it with an empty string.
            viewHolder.loveView.setText(diaryModel.loveNum + "");
            viewHolder.pubDateView.setText(diaryModel.pubDate);

            // Both branches set visibility, because a reused row may still hold the previous
            // item's image state.
            if (!TextUtils.isEmpty(diaryModel.image)) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(diaryModel.image, viewHolder.imageView, MyApp.defaultOptions);
            } else {
                viewHolder.imageView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Child views of one row, found once at inflation and reused while the row is recycled.
     */
    private class ViewHolder {
        public TextView contentView;
        public TextView pubDateView;
        public TextView commentView;
        public TextView loveView;
        public View loveLayout;
        public View commentLayout;
        public ImageView commentImageView;
        public ImageView loveImageView;
        public ImageView imageView;
    }
}
