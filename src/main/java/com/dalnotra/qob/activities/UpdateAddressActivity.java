/*
 * Edits an existing contact, passed in as a serialized AddressModel under PARAMS_MODEL. onCreate
 * copies the model's phone, name and address into the fields and puts the cursor at the end of the
 * name. The save button checks the input and calls updateAddress with the model's id and the
 * edited values. On success it posts a RefreshAddressListEvent on EventBus and closes the screen.
 * On failure it shows the server's error text and stays open.
 */
package com.dalnotra.qob.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.AddressModel;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.event.RefreshAddressListEvent;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;
import com.dalnotra.qob.utils.ValidatorUtil;

import de.greenrobot.event.EventBus;

public class UpdateAddressActivity extends BaseActivity {


    private static final String TAG = UpdateAddressActivity.class.getSimpleName();
    /**
     * Intent extra key for the AddressModel to edit; onCreate reads its fields right away, so
     * callers must supply it.
     */
    public static final String PARAMS_MODEL = "model";
    private AddressModel addressModel;

    private MyActionBar myActionBar;
    private EditText nickNameView;
    private EditText addressView;
    private EditText phoneView;

    private BaseController.BaseCallBack<NormalProtocol> callback = new BaseController.BaseCallBack<NormalProtocol>() {
        @Override
        public void onSuccess(NormalProtocol obj) {
            dismissDialog();
            ToastUtil.showToast("修改成功");
            // The event is posted before finish so that subscribers, such as an address list, can
            // reload the changed entry.
            EventBus.getDefault().post(new RefreshAddressListEvent());
            finish();
        }

        @Override
        public void onFail(NormalProtocol obj, int errNo) {

            // The fields keep their edits, so the user can retry after the error is shown.
            ToastUtil.showToast(obj.getErrorDetail());
            dismissDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_address);
        addressModel = (AddressModel) getIntent().getSerializableExtra(PARAMS_MODEL);
        nickNameView = (EditText) findViewById(R.id.nick_name);
        phoneView = (EditText) findViewById(R.id.phone);
        addressView = (EditText) findViewById(R.id.address);

        phoneView.setText(addressModel.phone);
        nickNameView.setText(addressModel.userName);
        addressView.setText(addressModel.address);
        // Focuses the name field with the cursor after its last character, e.g. position 2 for a
        // two-character name; this is skipped when the name is empty.
        if(!TextUtils.isEmpty(addressModel.userName)){
            nickNameView.requestFocus();
            nickNameView.setSelection(addressModel.userName.length());
        }
        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("修改联系人");
        // Same order of checks as registration: the first empty or invalid field shows its toast
        // and returns before any request is sent.
        myActionBar.setConfirmText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = nickNameView.getText().toString();
                String phone = phoneView.getText().toString();
                String address = addressView.getText().toString();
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
                showProgressDialog();
                // The model's id picks the record to update; only the three edited values come
                // from the fields.
                NetController.getInstance().updateAddress(addressModel.id,nickName, phone, address, callback);
            }
        });
        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private View.OnClickListener listener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){

            }

        }
    };

}
