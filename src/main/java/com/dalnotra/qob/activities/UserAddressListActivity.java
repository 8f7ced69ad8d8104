/*
 * Shows the user's saved delivery addresses in a pull-to-refresh list. The user can tap a row to
 * return that address to the caller, tap its arrow to edit it, or long-press it to delete it.
 * Every load goes through getData(true): first creation, a pull-down, the loading helper's retry
 * command, a successful delete and a RefreshAddressListEvent from the EventBus. One shared
 * callback replaces the whole adapter list and settles the loading, empty or error view. The
 * activity registers with the EventBus in onCreate and unregisters in onDestroy, so events reach
 * it only while it exists.
 */
package com.dalnotra.qob.activities;

import android.app.Dialog;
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
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.DefaultLayoutLoadingHelper;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.AddressListProtocol;
import com.dalnotra.qob.network.model.AddressModel;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.event.RefreshAddressListEvent;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class UserAddressListActivity extends BaseActivity {

    /**
     * Created with the field so the list view can be bound to it in onCreate before any data
     * arrives; it starts with no rows.
     */
    private MyListAdapter mAdapter = new MyListAdapter();
    /**
     * Every refresh resets this to 1, and onFail reads it to decide whether to show the error
     * layout; the request in getData does not take it.
     */
    private int pageNumber = 1;
    private int pageSize = 50;
    private MyActionBar actionBar;
    private PullToRefreshListView mPullRefreshListView;
    ListView actualListView;
    private DefaultLayoutLoadingHelper defaultLayoutLoadingHelper;
    /**
     * Shared by every getAddressList request; onSuccess replaces rather than appends, so the rows
     * always reflect only the latest response.
     */
    private BaseController.BaseCallBack<AddressListProtocol> callback = new BaseController.BaseCallBack<AddressListProtocol>() {
        @Override
        public void onSuccess(AddressListProtocol protocol) {
            mAdapter.setList(protocol.list);
            mAdapter.notifyDataSetChanged();

            dismissDialog();
            // Content is shown first and then overridden by the empty layout when the list has no
            // items, so an empty response ends on the empty view.
            defaultLayoutLoadingHelper.showContent();
            // Stops the pull-to-refresh spinner whether the load came from a pull, a retry or an
            // event.
            mPullRefreshListView.onRefreshComplete();

            if (protocol.list.isEmpty()) {
                // The click listener is empty, so tapping the empty view does nothing.
                defaultLayoutLoadingHelper.showEmpty("暂无收货人地址", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }

        @Override
        public void onFail(AddressListProtocol protocol, int errNo) {
            dismissDialog();
            // pageNumber is only ever set to 1 in the shown code, so every failed load replaces
            // the screen with the error layout.
            if (pageNumber == 1) {
                defaultLayoutLoadingHelper.showError();
            }
            mPullRefreshListView.onRefreshComplete();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; onEvent below is the method the bus calls for
        // RefreshAddressListEvent.
        EventBus.getDefault().register(this);
        this.setContentView(R.layout.user_address_list_layout);
        actionBar = (MyActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("收货人地址列表");
        // Starts AddAddressActivity without asking for a result; the list here is not reloaded on
        // return, but only by a pull-down or a posted RefreshAddressListEvent.
        actionBar.setConfirmText("新增联系人", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAddressListActivity.this, AddAddressActivity.class);
                startActivity(intent);
            }
        });
        actionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(true);
            }
        });
        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });
        // The adapter and zero divider go on the inner ListView that PullToRefreshListView wraps,
        // not on the wrapper.
        actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mAdapter);
        actualListView.setDividerHeight(0);

        // The helper switches among the main, no-data and loading layouts under the root view; it
        // stays on loading until the first callback.
        defaultLayoutLoadingHelper = new DefaultLayoutLoadingHelper(getRootView(), R.id.main_layout, R.id.no_data_layout, R.id.loading_layout);
        defaultLayoutLoadingHelper.showLoading();
        // The retry command shows loading again before refetching, so the error view is covered
        // for the duration of the new request.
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
     * isRefresh true resets the page to 1 and false leaves it unchanged; the request takes no
     * page, so both fetch the full list.
     */
    public void getData(boolean isRefresh) {
        if (isRefresh) {
            pageNumber = 1;
        }
        NetController.getInstance().getAddressList(callback);
    }

    class MyListAdapter extends BaseAdapter {
        /**
         * setList clears this list and then copies into it, so the adapter keeps its own items
         * apart from the response's list object.
         */
        private LinkedList<AddressModel> listItems = new LinkedList<>();

        public void setList(List<AddressModel> list) {
            listItems.clear();
            listItems.addAll(list);
        }

        public MyListAdapter() {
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
            // The row position serves as the id, so ids shift when an address is deleted and the
            // list reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated once and cache their views in a ViewHolder stored as the tag;
            // recycled rows reuse that holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.user_address_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.phoneView = (TextView) convertView.findViewById(R.id.phone);
                viewHolder.addressView = (TextView) convertView.findViewById(R.id.address);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.jian_tou);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final AddressModel model = (AddressModel) getItem(position);
            // Listeners are set again on every bind, because a recycled row would otherwise keep
            // the listeners of the address it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns the chosen address under the "model" extra with RESULT_OK and
                    // closes, so a caller that started this screen for a result gets the picked
                    // address.
                    Intent intent = new Intent();
                    intent.putExtra("model", model);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            viewHolder.nameView.setText(model.userName);
            viewHolder.phoneView.setText(model.phone);
            viewHolder.addressView.setText(model.address);
            // The arrow image opens UpdateAddressActivity for this row's address instead of
            // selecting it.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(UserAddressListActivity.this,UpdateAddressActivity.class);
                    intent.putExtra(UpdateAddressActivity.PARAMS_MODEL,model);
                    startActivity(intent);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSelectDialog(model.id);
                    // Returning true consumes the long press, so the row's ordinary click does not
                    // also fire and return the address.
                    return true;
                }
            });
            return convertView;
        }

    }

    /**
     * Builds the confirmation dialog from a layout and wires only its delete view; the address id
     * is captured for that listener.
     */
    protected void showSelectDialog(final String id) {
        final Dialog mMsgDialog = getCustomDialog(this, R.layout.delete_product_dialog_layout);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes before dismissing; the progress dialog from deleteAddress covers the
                // request.
                deleteAddress(id);
                mMsgDialog.dismiss();
            }
        };
        View delete = mMsgDialog.findViewById(R.id.delete);
        delete.setOnClickListener(listener);
        mMsgDialog.show();
    }

    /**
     * On success the toast is shown and one progress dialog is swapped for another, which the list
     * callback dismisses after getData completes. On failure the server's error detail is shown
     * and the list stays as it was.
     */
    private void deleteAddress(String id) {
        showProgressDialog();
        NetController.getInstance().deleteAddress(id, new BaseController.BaseCallBack<NormalProtocol>() {
            @Override
            public void onSuccess(NormalProtocol protocol) {
                ToastUtil.showToast("删除成功");
                dismissDialog();
                showProgressDialog();
                getData(true);
            }

            @Override
            public void onFail(NormalProtocol protocol, int errNo) {
                ToastUtil.showToast(protocol.getErrorDetail());
                dismissDialog();
            }
        });
    }


    private class ViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView phoneView;
        public TextView addressView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The default bus calls this method by its onEvent name; it reloads the full list from page 1.
     */
    public void onEvent(RefreshAddressListEvent event) {
        getData(true);
    }

}
