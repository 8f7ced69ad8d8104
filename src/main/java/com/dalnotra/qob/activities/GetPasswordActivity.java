/*
 * Lets the user recover a password by email or by phone. In email mode a valid address is sent to
 * the server, and the screen closes on success. In phone mode the user requests an SMS code, which
 * starts a 60 second countdown on the request button; the phone number and code are then passed to
 * ChangePasswordActivity, and its RESULT_OK is forwarded to this screen's caller. An SMS receiver
 * registered between onStart and onStop, plus an EventBus subscription between onResume and
 * onPause, let an incoming code fill the code field. One click listener serves the submit, code
 * and mode buttons, switching on the view id.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.sms.SMSEvent;
import com.dalnotra.qob.sms.SMSReceiver;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.utils.ToastUtil;
import com.dalnotra.qob.utils.ValidatorUtil;

import de.greenrobot.event.EventBus;

public class GetPasswordActivity extends BaseActivity {

    public static final int REQUEST_CODE = 121;

    /**
     * Length of the code-request cooldown in milliseconds (60 000), checked by mRefreshRunnable.
     */
    private static final long DELTA = 60 * 1000;
    private static final String TAG = "RegisterActivity";

    private EditText userNameView;
    private EditText vcodeView;
    private Button submitView;
    private View emailTipView;
    private MyActionBar myActionBar;
    private Button verificationCodeView;

    private RadioButton radioButtonPhone;
    private RadioButton radioButtonEmail;

    private SMSReceiver smsReceiver = new SMSReceiver();

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
                case R.id.submit: {

                    final String userName = userNameView.getText().toString();

                    // In email mode an invalid address stops with a toast. A valid one shows the
                    // progress dialog, and the shared callback finishes the flow.
                    if (radioButtonEmail.isChecked()) {
                        if (!ValidatorUtil.isEmail(userName)) {
                            ToastUtil.showToast("请输入正确的邮箱");
                            break;
                        }
                        showProgressDialog();
                        NetController.getInstance().getPasswordForEmail(userName,
                                callback);
                    }

                    // Phone mode does not call the server here. It checks the number and a
                    // non-empty code, hands both to ChangePasswordActivity, and waits for the
                    // result in onActivityResult.
                    if (radioButtonPhone.isChecked()) {

                        if (!ValidatorUtil.isPhone(userName)) {
                            ToastUtil.showToast("请输入正确的手机号");
                            return;
                        }

                        String vcode = vcodeView.getText().toString();

                        if (TextUtils.isEmpty(vcode)) {
                            ToastUtil.showToast("验证码不能为空");
                            break;
                        }
                        // The dialog opened here is closed by onStop once ChangePasswordActivity
                        // covers this screen.
                        showProgressDialog();

                        Intent intent = new Intent(GetPasswordActivity.this,
                                ChangePasswordActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(ChangePasswordActivity.PARAMS_KEY_PHONE, userName);
                        bundle.putString(ChangePasswordActivity.PARAMS_KEY_VCODE, vcode);
                        intent.putExtras(bundle);
                        startActivityForResult(intent,
                                ChangePasswordActivity.REQUEST_CODE);
                    }
                }

                break;
                // The radio buttons switch the form. Phone mode shows the code row and the phone
                // keyboard, email mode hides the row and uses a text keyboard, and the submit
                // label changes with the mode.
                case R.id.select_phone:
                    if (radioButtonPhone.isChecked()) {
                        showVcode();
                        userNameView.setInputType(InputType.TYPE_CLASS_PHONE);
                        userNameView.setHint("手机号");
                        submitView.setText("下一步");
                    }

                    break;
                case R.id.select_email:

                    if (radioButtonEmail.isChecked()) {
                        hideVcode();
                        userNameView.setHint("邮箱");
                        submitView.setText("发送");
                        userNameView.setInputType(InputType.TYPE_CLASS_TEXT);
                    }

                    break;
                case R.id.get_vcode:

                    final String userName = userNameView.getText().toString();

                    // The number is validated only in phone mode; the code request itself is sent
                    // with the field's text in either mode.
                    if (radioButtonPhone.isChecked()) {
                        if (!ValidatorUtil.isPhone(userName)) {
                            ToastUtil.showToast("请输入正确的手机号");
                            return;
                        }
                    }
                    // The button is disabled and the start time recorded before the request is
                    // sent, so the countdown runs whether or not the SMS request succeeds.
                    // updateButtonState schedules the first tick one second later.
                    verificationCodeView.setEnabled(false);
                    elapsedtime = SystemClock.elapsedRealtime();
                    verificationCodeView.requestFocus();
                    updateButtonState();

                    showProgressDialog();

                    NetController.getInstance().sendSMSForPassword(userNameView.getText().toString(), new BaseController.BaseCallBack<NormalProtocol>() {
                        @Override
                        public void onSuccess(NormalProtocol protocol) {

                            ToastUtil.showToast("验证码发送成功");
                            dismissDialog();
                        }

                        @Override
                        public void onFail(NormalProtocol protocol, int errNo) {

                            ToastUtil.showToast("验证码发送失败");

                            dismissDialog();
                        }
                    });

                    break;
            }
        }

    };


    /**
     * Callback for the email request only. Success shows a toast and closes the screen; failure
     * shows the server's error detail and keeps the form open.
     */
    private BaseController.BaseCallBack<NormalProtocol> callback = new BaseController.BaseCallBack<NormalProtocol>() {
        @Override
        public void onSuccess(NormalProtocol protocol) {
            ToastUtil.showToast("修改成功, 我们已将修改密码的链接发送至您的邮箱，请您查收并修改密码");

            dismissDialog();
            finish();
        }

        @Override
        public void onFail(NormalProtocol protocol, int errNo) {
            dismissDialog();
            ToastUtil.showToast(protocol.getErrorDetail());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.get_password_layout);

        userNameView = (EditText) findViewById(R.id.user_name);
        emailTipView = findViewById(R.id.email_tip);
        vcodeView = (EditText) findViewById(R.id.vcode);
        submitView = (Button) findViewById(R.id.submit);
        verificationCodeView = (Button) findViewById(R.id.get_vcode);

        radioButtonPhone = (RadioButton) findViewById(R.id.select_phone);
        radioButtonEmail = (RadioButton) findViewById(R.id.select_email);

        submitView.setOnClickListener(listener);
        verificationCodeView.setOnClickListener(listener);
        radioButtonEmail.setOnClickListener(listener);
        radioButtonPhone.setOnClickListener(listener);
        myActionBar = (MyActionBar) findViewById(R.id.actionbar);
        myActionBar.setVisibility(View.GONE);
        myActionBar.setTitle("找回密码");
        myActionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void showVcode() {
        findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
    }

    public void hideVcode() {
        findViewById(R.id.bottom_line).setVisibility(View.GONE);
        findViewById(R.id.bottom_view).setVisibility(View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes ChangePasswordActivity's success on to this screen's caller and closes, so both
        // screens close together.
        if (requestCode == ChangePasswordActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so the receiver is active only while the
     * screen is visible; each register must be matched by exactly one unregister.
     */
    private void regSMSReceiver() {
        final IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
    }

    private void unRegSMSReceiver() {
        unregisterReceiver(smsReceiver);
    }

    /**
     * EventBus delivers SMSEvent here while the screen is registered, between onResume and
     * onPause. A non-empty code fills the field and moves the cursor to its end; for a four-digit
     * code the selection is set to 4.
     */
    public void onEvent(SMSEvent event) {
        String code = event.getLoginCode();
        if (vcodeView != null && !TextUtils.isEmpty(code)) {
            vcodeView.setText(code);
            vcodeView.setSelection(code.length());
        }
    }

    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        regSMSReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any open progress dialog when the screen is hidden, including when
        // ChangePasswordActivity starts on top of it.
        dismissDialog();
        unRegSMSReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending countdown tick so it does not run after the screen is destroyed.
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    /**
     * Elapsed-realtime timestamp of the last code request; this clock keeps counting through sleep
     * and ignores wall-clock changes.
     */
    long elapsedtime = 0;
    private Handler mHandler = new Handler();

    Runnable mRefreshRunnable;

    {
        mRefreshRunnable = new Runnable() {
            @Override
            public void run() {

                // Example: 15 500 ms after the tap, (60 000 − 15 500) / 1000 gives 44 by integer
                // division, so the button shows 44; once 60 000 ms have passed, the button is
                // re-enabled.
                long delta = SystemClock.elapsedRealtime() - elapsedtime;

                if (delta < DELTA) {
                    delta = (DELTA - delta) / 1000;
                    verificationCodeView.setText("(" + delta + "s)后获取");
                    // Reposts itself every second until 60 s have passed since the tap, or until
                    // the screen is destroyed.
                    mHandler.postDelayed(mRefreshRunnable, 1000);
                } else {
                    mHandler.removeCallbacks(mRefreshRunnable);
                    verificationCodeView.setEnabled(true);
                    verificationCodeView.setText("重新获取");
                }
            }
        };
    }

    /**
     * Removes any queued tick before posting a new one, so repeated requests never run two
     * countdowns at once.
     */
    private void updateButtonState() {
        mHandler.removeCallbacks(mRefreshRunnable);
        mHandler.postDelayed(mRefreshRunnable, 1000);
    }
}
