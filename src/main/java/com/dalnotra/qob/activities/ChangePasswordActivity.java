/*
 * Sets a new password for an account identified by a phone number and a verification code passed
 * in the intent, and closes at once if either is missing. The click handler checks that both
 * password fields are filled and match before sending phone, code and new password through
 * NetController. The shared callback returns RESULT_OK and finishes on success, or shows the
 * server's error text on failure. The same handler also covers password recovery, registration,
 * and Weibo or QQ login, and a successful registration or login ends this screen with RESULT_OK as
 * well.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.LoginProtocol;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.qq.QQLoginCallback;
import com.dalnotra.qob.qq.QQLoginHelper;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.MyLog;
import com.dalnotra.qob.utils.ToastUtil;
import com.dalnotra.qob.weibo.WeiBoLoginCallback;
import com.dalnotra.qob.weibo.WeiBoLoginHelper;

public class ChangePasswordActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    public static int REQUEST_CODE = 133;
    /**
     * Intent extra keys the caller must fill; onCreate closes the screen when either value is
     * empty or absent.
     */
    public static final String PARAMS_KEY_PHONE = "phone";
    public static final String PARAMS_KEY_VCODE = "vcode";
    private MyActionBar myActionBar;
    private Button loginView;
    private EditText passwordView1;
    private EditText passwordView2;
    private String phone;
    private String vCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        passwordView1 = (EditText) findViewById(R.id.password1);
        passwordView2 = (EditText) findViewById(R.id.password2);
        loginView = (Button) findViewById(R.id.login);
        loginView.setOnClickListener(listener);
        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setTitle("登录");
        phone = getIntent().getStringExtra(PARAMS_KEY_PHONE);
        vCode = getIntent().getStringExtra(PARAMS_KEY_VCODE);
        // TextUtils.isEmpty treats null as empty, so a missing extra also lands here. finish() is
        // the last step of onCreate, so no further setup runs.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(vCode)) {
            ToastUtil.showToast("参数错误");
            finish();
        }
    }

    /**
     * onCreate attaches this handler to the login button; it dispatches on the clicked view's id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            Intent intent = new Intent();
            switch (id) {
                case R.id.get_password:
                    intent.setClass(ChangePasswordActivity.this, GetPasswordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.register:
                    intent.setClass(ChangePasswordActivity.this, RegisterActivity.class);
                    startActivityForResult(intent, RegisterActivity.REQUEST_CODE);
                    break;
                case R.id.login:

                    // Checks run in order and stop at the first failure: empty new password, then
                    // empty confirmation, then a mismatch between the two texts.
                    String password1 = passwordView1.getText().toString();
                    if (TextUtils.isEmpty(password1)) {
                        ToastUtil.showToast("新密码不能为空");
                        return;
                    }
                    String password2 = passwordView2.getText().toString();
                    if (TextUtils.isEmpty(password2)) {
                        ToastUtil.showToast("确认密码不能为空");
                        return;
                    }
                    if (!TextUtils.equals(password1, password2)) {
                        ToastUtil.showToast("两次输入的密码不一致");
                        return;
                    }
                    // The progress dialog opened here is closed by both branches of callback.
                    showProgressDialog();
                    NetController.getInstance().getPasswordForPhone(phone, vCode, password1, callback);
                    break;
                case R.id.weibo:
                    // A successful third-party login ends this screen with RESULT_OK, the same as
                    // a password change; errors are only shown as a toast.
                    WeiBoLoginHelper.getInstance().openWeiBoPage(ChangePasswordActivity.this, new WeiBoLoginCallback() {

                        @Override
                        public void onSuccess(LoginProtocol loginProtocol) {
                            ToastUtil.showToast("登录成功");
                            setResult(RESULT_OK);
                            finish();

                        }

                        @Override
                        public void onError(String errorMessage) {
                            MyLog.d(TAG, "fail");
                            Toast.makeText(ChangePasswordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case R.id.qq:
                    QQLoginHelper.getInstance().openQQPage(ChangePasswordActivity.this, new QQLoginCallback() {

                        @Override
                        public void onSuccess(LoginProtocol loginProtocol) {
                            ToastUtil.showToast("登录成功");
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            MyLog.d(TAG, "fail");
                            Toast.makeText(ChangePasswordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration is passed up as this screen's own RESULT_OK.
        if (requestCode == RegisterActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * On success the caller receives RESULT_OK. On failure the screen stays open with the entered
     * passwords so the user can try again.
     */
    private BaseController.BaseCallBack<NormalProtocol> callback = new BaseController.BaseCallBack<NormalProtocol>() {
        @Override
        public void onSuccess(NormalProtocol protocol) {
            MyLog.d(TAG, "success");
            dismissDialog();
            ToastUtil.showToast("密码修改成功");
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFail(NormalProtocol protocol, int errNo) {
            dismissDialog();
            MyLog.d(TAG, "fail");
            Toast.makeText(ChangePasswordActivity.this, protocol.getErrorDetail(), Toast.LENGTH_SHORT).show();
        }
    };
}
