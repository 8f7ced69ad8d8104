/*
 * Shows the user's photos in a pull-to-refresh grid, loaded page by page through NetController
 * with 12 photos per request. getData sets the shared paging state (pageNumber, hasMore, refresh),
 * and the single callback reads that state when the reply arrives. From it the callback decides
 * whether MyAdapter replaces or appends rows and whether more pages exist. Pull-down, the loading
 * helper's command, PhotosRefreshEvent and a successful delete all restart from page 1, while
 * pull-up asks for the next page. Tapping a cell opens AddPhotoCommentActivity with that photo,
 * and a long press offers deletion.
 */
package com.dalnotra.qob.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.R;
import com.dalnotra.qob.activities.AddPhotoActivity;
import com.dalnotra.qob.activities.AddPhotoCommentActivity;
import com.dalnotra.qob.activities.BaseActivity;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.PhotoListProtocol;
import com.dalnotra.qob.network.model.PhotoModel;
import com.dalnotra.qob.network.model.event.PhotosRefreshEvent;
import com.dalnotra.qob.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PhotosTabFragment extends BaseFragment {

    private PhotoListProtocol photoListProtocol;
    /**
     * Page last requested, counted from 1; reset by a refresh and raised by one before each
     * load-more while hasMore is true.
     */
    private int pageNumber = 1;
    private int pageSize = 12;
    /**
     * Whether the latest request was a refresh; set in getData and read later by
     * MyAdapter.setList, so a reply replaces the rows only if the request in flight was a refresh.
     */
    private boolean refresh = false;

    private PullToRefreshGridView mPullRefreshGridView;
    private GridView gridView;
    private MyAdapter adapter;
    private ImageView addImageView;

    /**
     * Cleared by the callback when the first page is short or a later page is empty; while false,
     * a load-more sends no request.
     */
    private boolean hasMore = true;

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets EventBus deliver PhotosRefreshEvent to onEvent; the registration is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * A refresh resets paging and asks for page 1, and a load-more asks for the next page only
     * while hasMore holds. Example: page 1 returns 12 items, so hasMore stays true and a pull-up
     * requests page 2; had it returned 5, hasMore would be false and the pull-up would send
     * nothing.
     */
    public void getData(boolean refresh){
        this.refresh = refresh;
        if(refresh){
            hasMore = true;
            pageNumber = 1;
        } else if(hasMore) {
            pageNumber++;
        }

        if(hasMore) {
            NetController.getInstance().getPhotoList(pageSize, pageNumber, callback);
        } else {
            // With no request sent, no callback follows, so the pull indicator is ended here,
            // posted through the handler instead of called at once.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshGridView.onRefreshComplete();
                }
            });
        }
    }

    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photos_tab_layout, null);
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
        gridView = mPullRefreshGridView.getRefreshableView();
        addImageView = (ImageView)view.findViewById(R.id.img);
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(
                view, R.id.main_layout, R.id.no_data_layout,
                R.id.loading_layout);
        // The command shows the loading layout and reloads from page 1.
        defaultLayoutLoadingHelper.setLoadCommand(new DefaultLayoutLoadingHelper.Command() {

            @Override
            public void exe() {
                defaultLayoutLoadingHelper.showLoading();
                getData(true);
            }
        });
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The pull indicator is ended at once, before the request; the grid is updated
                // later by the callback.
                mPullRefreshGridView.onRefreshComplete();
                getData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                mPullRefreshGridView.onRefreshComplete();
                getData(false);
            }
        });

        adapter = new MyAdapter();
        gridView.setAdapter(adapter);
        // Loading is shown before the first request, which is sent at the end of this method.
        defaultLayoutLoadingHelper.showLoading();
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddPhotoActivity.class);
                startActivity(intent);
            }
        });

        getData(true);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus for each PhotosRefreshEvent posted on the default bus; reloads from page
     * 1 with the loading layout shown.
     */
    public void onEvent(PhotosRefreshEvent event) {
        defaultLayoutLoadingHelper.showLoading();
        getData(true);
    }

    class MyAdapter extends BaseAdapter {

        /**
         * Rows shown by the grid; filled only through setList from the list callback.
         */
        public ArrayList<PhotoModel> list = new ArrayList<>();

        /**
         * Replaces the rows when the outer refresh flag is set and appends them otherwise. photos
         * must be non-null.
         */
        public void setList(ArrayList<PhotoModel> photos){
            if(refresh){
                list.clear();
            }
            list.addAll(photos);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PhotoModel photoModel = (PhotoModel)getItem(position);
            ViewHolder viewHolder;
            // A new cell is inflated only when there is none to reuse; its child views are kept in
            // a ViewHolder tag so recycled cells skip findViewById.
            if(convertView == null){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.photos_tab_layout_item, null);
                viewHolder = new ViewHolder();
                viewHolder.headerView = (ImageView)convertView.findViewById(R.id.img);
                viewHolder.titleView = (TextView)convertView.findViewById(R.id.txt);
                viewHolder.dateView = (TextView)convertView.findViewById(R.id.date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Listeners are set on every bind because a recycled cell would otherwise keep the
            // previous row's photoModel.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AddPhotoCommentActivity.class);
                    intent.putExtra(AddPhotoCommentActivity.PARAMS_KEY_PHOTO_MODEL, photoModel);
                    startActivity(intent);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showSelectDialog(photoModel.id);
                    // Returning true consumes the long press, so the click listener does not also
                    // open the comment screen.
                    return true;
                }
            });

            // The placeholder is set first so a recycled cell does not show its old photo while
            // the new one loads.
            viewHolder.headerView.setImageResource(R.drawable.fang_default_bg);
            ImageLoader.getInstance().displayImage(photoModel.photo, viewHolder.headerView, MyApp.defaultOptions);
            viewHolder.titleView.setText(photoModel.title);
            viewHolder.dateView.setText(photoModel.pubDate);
            return convertView;
        }
    }

    private class ViewHolder{
        public ImageView headerView;
        public TextView titleView;
        public TextView dateView;
    }

    /**
     * Shared by every page request; it reads pageNumber and refresh as they stand when the reply
     * arrives.
     */
    private BaseController.BaseCallBack<PhotoListProtocol> callback = new BaseController.BaseCallBack<PhotoListProtocol>() {
        @Override
        public void onSuccess(final PhotoListProtocol protocol) {
            photoListProtocol = protocol;
            if(protocol.list != null) {
                // A first page shorter than pageSize means there is nothing more: with pageSize
                // 12, a reply of 7 items clears hasMore.
                if(protocol.list.size() < pageSize && pageNumber == 1){
                    hasMore = false;

                }
                // An empty page after the first ends paging and shows a toast; a non-empty short
                // later page leaves hasMore true, so the next pull-up still asks for one more
                // page.
                if(protocol.list.isEmpty() && pageNumber > 1){
                    ToastUtil.showToast("没有更多了");
                    hasMore = false;
                }
                adapter.setList(protocol.list);
                adapter.notifyDataSetChanged();
            }
            defaultLayoutLoadingHelper.showContent();
            // An empty first page switches the helper from content to its empty layout, with a
            // click listener that does nothing.
            if(protocol.list != null && protocol.list.isEmpty() && pageNumber == 1){
                defaultLayoutLoadingHelper.showEmpty("您还未添加照片", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        @Override
        public void onFail(PhotoListProtocol protocol, int errNo) {
            // Any failure code shows the error layout; the rows already loaded stay in the
            // adapter.
            defaultLayoutLoadingHelper.showError();
        }
    };


    /**
     * Shows the delete dialog for one photo; its delete view removes targetId and closes the
     * dialog.
     */
    protected void showSelectDialog(final String targetId) {
        final Dialog mMsgDialog = BaseActivity.getCustomDialog(getActivity(), R.layout.delete_product_dialog_layout);
        View.OnClickListener listener=new View.OnClickListener() {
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

    private void delete(String photoId){
        // The progress dialog is dismissed on both success and failure.
        showProgressDialog();
        NetController.getInstance().delPhoto(photoId, new BaseController.BaseCallBack<NormalProtocol>() {
            @Override
            public void onSuccess(NormalProtocol protocol) {
                ToastUtil.showToast("删除照片成功");
                dismissDialog();
                // Reloads from page 1 so the deleted photo leaves the grid.
                getData(true);
            }

            @Override
            public void onFail(NormalProtocol protocol, int errNo) {
                ToastUtil.showToast(protocol.getErrorDetail());
                dismissDialog();
            }
        });
    }
}
