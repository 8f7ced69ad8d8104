/*
 * Form for adding a contact with name, phone, address and note fields. Save validates the fields
 * in order and then sends addAddress under a progress dialog. On success it posts a
 * RefreshAddressListEvent on the default EventBus so subscribers can reload their list, then
 * closes. On failure it shows the server's error detail and keeps the form open for another try.
 */
package com.dalnotra.qob.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController.BaseCallBack;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.event.RefreshAddressListEvent;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;
import com.dalnotra.qob.utils.ValidatorUtil;

import de.greenrobot.event.EventBus;

public class AddAddressActivity extends BaseActivity {
    private static final String TAG = "AddAddressActivity";
    private MyActionBar myActionBar;
    private EditText nickNameView;
    private EditText phoneView;
    private EditText addressView;
    private EditText markView;
    /**
     * The event is posted before finish, so subscribers hear of the new address while this screen
     * is still closing.
     */
    private BaseCallBack<NormalProtocol> callback = new BaseCallBack<NormalProtocol>() {

        @Override
        public void onSuccess(NormalProtocol protocol) {
            dismissDialog();
            ToastUtil.showToast("添加成功");
            EventBus.getDefault().post(new RefreshAddressListEvent());
            finish();
        }

        @Override
        public void onFail(NormalProtocol protocol, int errorNo) {
            // The form stays filled so the user can correct it and save again.
            ToastUtil.showToast(protocol.getErrorDetail());
            dismissDialog();
        }
    };
    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_address);
        nickNameView = (EditText) findViewById(R.id.nick_name);
        phoneView = (EditText) findViewById(R.id.phone);
        addressView = (EditText) findViewById(R.id.address);
        markView = (EditText) findViewById(R.id.mark);
        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("新增联系人");
        myActionBar.setConfirmText("保存", new OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = nickNameView.getText().toString();
                String phone = phoneView.getText().toString();
                String address = addressView.getText().toString();
                String mark = markView.getText().toString();
                // Checks run in order: name not empty, phone not empty, phone format, address not
                // empty. The first failing check shows its toast and stops. The note field is
                // never checked and may be empty.
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtil.showToast("昵称不能为空");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast("电话不能为空");
                    return;
                }

                if (!ValidatorUtil.isPhone(phone)) {
                    ToastUtil.showToast("请输入正确得手机号");
                    return;
                }

                if (TextUtils.isEmpty(address)) {
                    ToastUtil.showToast("地址不能为空");
                    return;
                }

                // Every path through callback closes this dialog.
                showProgressDialog();
                NetController.getInstance().addAddress(nickName, phone, address, mark, callback);
            }
        });

        myActionBar.showBackImage(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
