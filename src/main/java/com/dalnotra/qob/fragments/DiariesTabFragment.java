/*
 * Shows the user's diaries in a pull-to-refresh list, fetched ten at a time from
 * NetController.getDiaryList, with DefaultLayoutLoadingHelper switching between the loading,
 * empty, error and content layouts. getData sets the page number and the shared refresh and
 * hasMore flags. The shared callback reads those flags to decide when paging stops, and
 * MyListAdapter.setList reads refresh to decide whether to replace or append rows. Pull-down, the
 * retry command, an OK result from another screen and a finished delete all reload page 1, while
 * pull-up asks for the next page. Each row binds its love, comment, open and long-press delete
 * actions to its own DiaryModel.
 */
package com.dalnotra.qob.fragments;

import android.app.Activity;
import android.app.Dialog;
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
import com.dalnotra.qob.activities.BaseActivity;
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

public class DiariesTabFragment extends BaseFragment {

    private PullToRefreshListView mPullRefreshListView;
    ListView actualListView;
    private MyListAdapter mAdapter = new MyListAdapter();
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;

    /**
     * Kept empty because the framework recreates fragments through a public no-argument
     * constructor.
     */
    public DiariesTabFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Saved in onCreateView and used by the adapter to inflate rows, so rows can only be built
     * after that method has run; the list gets its adapter there too.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inf,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment framework attaches the returned root itself.
        View root = inf.inflate(R.layout.diary_list_layout,null);
        inflater = inf;
        mPullRefreshListView = (PullToRefreshListView)root.findViewById(R.id.pull_to_refresh_list);
        addDiaryView = (ImageView)root.findViewById(R.id.img);

        addDiaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent();
                intent.setClass(getActivity(), AddDiaryActivity.class);
                // The result comes back through onActivityResult, which reloads page 1 on
                // RESULT_OK.
                startActivityForResult(intent,DIARY_LIST_REQUEST);
            }
        });

        // Pull-down restarts at page 1 and clears the rows; pull-up asks for the page after the
        // current one unless paging has already stopped.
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
                                                          }
        );

        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mAdapter);
        actualListView.setDividerHeight(0);

        // Switches among the main, empty-data and loading layouts inside root; loading stays up
        // until the first response arrives.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(root,R.id.main_layout,R.id.no_data_layout,R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();
        // When the helper runs this command, it shows loading again and requests page 1 from
        // scratch, resetting the paging flags through getData.
        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {
            @Override
            public void exe() {
                defaultLayoutLoadingHelper.showLoading();
                getData(true);
            }
        });

        // The first request starts only after the list view and the helper are assigned, because
        // the callback uses both.
        getData(true);

        return root;
    }

    private ImageView addDiaryView;


    /**
     * The 1-based page last requested; getData moves it and onFail can step it back.
     */
    private int pageNumber = 1;
    /**
     * Also the threshold for the first page: a first page shorter than this ends paging.
     */
    private int pageSize = 10;

    /**
     * Shared by every list request, so it reads pageNumber and refresh as the most recent getData
     * call left them.
     */
    private BaseController.BaseCallBack<DiaryListProtocol> callback = new BaseController.BaseCallBack<DiaryListProtocol>() {

        @Override
        public void onSuccess(DiaryListProtocol t) {

            // A short first page means there is nothing after it. For example, 7 of 10 items on
            // page 1 sets hasMore to false, so later pull-ups send no request. A short later page
            // does not stop paging; only an empty one does.
            if(t.list.size() < pageSize && pageNumber == 1){
                hasMore = false;
            }
            // An empty later page stops paging. For example, pull-up moves pageNumber to 2 and the
            // server returns nothing: hasMore becomes false and pageNumber stays 2, so the next
            // pull-up neither increments nor requests.
            if(t.list.isEmpty() && pageNumber > 1){
                ToastUtil.showToast("没有更多了");
                hasMore = false;
            }

            // Replaces the rows after a refresh and appends them otherwise, based on the refresh
            // flag of the most recent getData call; an empty later page appends nothing.
            mAdapter.setList(t.list);
            mAdapter.notifyDataSetChanged();
            defaultLayoutLoadingHelper.showContent();
            mPullRefreshListView.onRefreshComplete();
            // Checked after showContent so that an empty first page ends on the empty layout
            // rather than on an empty list.
            if(t.list.isEmpty() && pageNumber == 1){
                defaultLayoutLoadingHelper.showEmpty("您还未添加日记",new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        }

        @Override
        public void onFail(DiaryListProtocol protocol, int errId) {
            // A failed first page has nothing to show, so the error layout replaces the list;
            // after a failed later page the rows already loaded stay visible.
            if(pageNumber == 1) {
                defaultLayoutLoadingHelper.showError();
            } else {
                pageNumber--;   // the failed page is asked for again on the next pull-up
            }
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Written by getData and read by MyListAdapter.setList when a response arrives.
     */
    private boolean refresh = false;
    /**
     * Cleared when the first page is short or a later page is empty; only a refresh sets it back
     * to true.
     */
    private boolean hasMore = true;
    /**
     * Bound to the looper of the thread that builds the fragment; used only to defer ending the
     * pull gesture.
     */
    private Handler handler = new Handler();
    /**
     * Sets the page for the next request and sends it, or, once paging has stopped, only ends the
     * pull gesture. For example, after page 2 has loaded, getData(false) asks for page 3, while
     * getData(true) resets to page 1 and re-enables paging.
     */
    public void getData(boolean refresh){

        this.refresh = refresh;
        if(refresh){
            hasMore = true;
            pageNumber = 1;
        }else{
            // Without this guard, a pull-up after the last page would keep raising pageNumber with
            // no request behind it.
            if(hasMore) {
                pageNumber++;
            }
        }
        if(hasMore){
            NetController.getInstance().getDiaryList(pageSize,pageNumber,callback);
        }else{
            // nothing left to load; just end the pull gesture
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted rather than called directly, so it runs after the pull listener that
                    // called getData has returned.
                    mPullRefreshListView.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so a RESULT_OK from either the add-diary screen or the
        // comment screen reloads from page 1.
        if(resultCode == Activity.RESULT_OK){
            getData(true);
        }

    }

    /**
     * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder{
        public View commentLayout;
        public ImageView imageView;
        public TextView contentView;
        public TextView pubDateView;
        public ImageView commentImageView;
        public TextView commentView;
        public ImageView loveImageView;
        public TextView loveView;
        public View loveLayout;
    }

    class MyListAdapter extends BaseAdapter {

        /**
         * Rows in display order; the position passed to getView indexes straight into it.
         */
        private LinkedList<DiaryModel> listItems = new LinkedList<DiaryModel>();

        public MyListAdapter() {

        }

        /**
         * Whether the rows are cleared first depends on the fragment's refresh flag, not on an
         * argument, so this must only be called from the list callback after getData has set that
         * flag.
         */
        public void setList(List<DiaryModel> list){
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
        public long getItemId(int i) {
            // The item id is simply the position.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated and its views looked up once; a recycled row reuses the holder
            // stored in its tag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.diary_list_item,null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.contentView = (TextView)convertView.findViewById(R.id.content);
                viewHolder.pubDateView =(TextView)convertView.findViewById(R.id.pub_date);
                viewHolder.commentView = (TextView)convertView.findViewById(R.id.comment_text);
                viewHolder.loveView = (TextView)convertView.findViewById(R.id.love_text);
                viewHolder.loveLayout = convertView.findViewById(R.id.love_layout);
                viewHolder.commentLayout = convertView.findViewById(R.id.comment_layout);
                viewHolder.commentImageView = (ImageView)convertView.findViewById(R.id.comment_image);
                viewHolder.loveImageView = (ImageView)convertView.findViewById(R.id.love_image);
                viewHolder.imageView = (ImageView)convertView.findViewById(R.id.image);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // The listeners below are set again on every bind because a recycled row may show a
            // different diary; each one captures the model for this position.
            final DiaryModel diaryModel = (DiaryModel)mAdapter.getItem(position);

            ViewHolder holder = viewHolder;
            viewHolder.loveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    // On success the count is raised on the model itself, so later binds show it
                    // too, and the text in the holder bound at tap time updates at once.
                    NetController.getInstance().loveDiary(diaryModel.id,new BaseController.BaseCallBack<NormalProtocol>(){

                        @Override
                        public void onSuccess(NormalProtocol t) {
                            dismissDialog();
                            diaryModel.loveNum = diaryModel.loveNum+1;
                            holder.loveView.setText(""+diaryModel.loveNum);
                        }

                        @Override
                        public void onFail(NormalProtocol protocol, int errId) {
                            ToastUtil.showToast(protocol.getErrorDetail());
                            dismissDialog();
                        }
                    });
                }
            });

            viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The model travels as a Serializable extra; the result returns to
                    // onActivityResult with AddDiaryCommentActivity.REQUEST_CODE.
                    bundle.putSerializable("diary_model", diaryModel);
                    intent.setClass(getActivity(), AddDiaryCommentActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, AddDiaryCommentActivity.REQUEST_CODE);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(),DiaryInfoActivity.class);
                    intent.putExtra(DiaryInfoActivity.PARAMS_KEY_DIARY_MODEL, diaryModel);
                    startActivity(intent);
                }
            });

            // Returning true consumes the long press, so the click that opens the diary does not
            // also fire.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showSelectDialog(diaryModel.id);
                    return true;
                }
            });

            viewHolder.contentView.setText(diaryModel.content);
            viewHolder.commentView.setText(diaryModel.commentNum);
            viewHolder.loveView.setText(""+diaryModel.loveNum);
            viewHolder.pubDateView.setText(diaryModel.pubDate);
            // The image view is hidden when the diary has no image, so a recycled row never keeps
            // the previous diary's picture visible; otherwise ImageLoader fills it asynchronously.
            if(!TextUtils.isEmpty(diaryModel.image)){
                viewHolder.imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(diaryModel.image, viewHolder.imageView, MyApp.defaultOptions);
            }else{
                viewHolder.imageView.setVisibility(View.GONE);
            }

            return convertView;
        }


    }

    /**
     * Request code for the add-diary screen; onActivityResult does not compare against it.
     */
    public static final int DIARY_LIST_REQUEST = 1;

    /**
     * Opens a custom dialog whose delete view removes the diary with the given id and then closes
     * the dialog.
     */
    protected void showSelectDialog(final String targetId) {
        final Dialog mMsgDialog = BaseActivity.getCustomDialog(getActivity(),
                R.layout.delete_product_dialog_layout);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(targetId);
                mMsgDialog.dismiss();
            }
        };
        View deleteView = mMsgDialog.findViewById(R.id.delete);
        deleteView.setOnClickListener(listener);
        mMsgDialog.show();
    }

    /**
     * Shows a progress dialog while the server deletes the diary. On success it shows a toast and
     * reloads page 1 so the deleted row disappears; on failure it shows the server's error detail.
     * Both paths dismiss the progress dialog.
     */
    private void delete(String diaryId){
        showProgressDialog();
        NetController.getInstance().delDiary(diaryId,new BaseController.BaseCallBack<NormalProtocol>(){

            @Override
            public void onSuccess(NormalProtocol t) {
                ToastUtil.showToast("删除日记成功");
                dismissDialog();
                getData(true);
            }

            @Override
            public void onFail(NormalProtocol protocol, int errId) {
                ToastUtil.showToast(protocol.getErrorDetail());
                dismissDialog();
            }
        });
    }

}
