/*
 * Registration screen where the user signs up with a phone number or an email and a password, plus
 * an SMS verification code in phone mode. Tapping the code button starts a 60-second countdown on
 * that button, driven by a Runnable that reposts itself. An SMS event fills in the code field. A
 * successful register call stores the token and opens RegisterUserInfoActivity for a result; when
 * that returns RESULT_OK, this screen passes RESULT_OK up and finishes. The SMS receiver follows
 * onStart and onStop, and the EventBus subscription follows onResume and onPause.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.RegisterProtocol;
import com.dalnotra.qob.sms.SMSEvent;
import com.dalnotra.qob.sms.SMSReceiver;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.user.UserHelper;
import com.dalnotra.qob.utils.ToastUtil;
import com.dalnotra.qob.utils.ValidatorUtil;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends BaseActivity {
	private static final String TAG = "RegisterActivity";

	public final static int REQUEST_CODE = 122;
	public final static int REQUEST_CODE_FOR_REGISTER = 123;

	private SMSReceiver smsReceiver = new SMSReceiver();
	private EditText userNameView;
	private EditText passwordView;
	private EditText vcodeView;
	private Button submitView;
	private Button verificationCodeView;

	private RadioButton radioButtonPhone;
	private RadioButton radioButtonEmail;
	/**
	 * Last value read from the name field on submit or on a code request; the success callback
	 * reads it later as the phone extra.
	 */
	private String userName;

	private MyActionBar myActionBar;

	/**
	 * Length of the resend lockout in milliseconds: 60 seconds.
	 */
	private static final long DELTA = 60*1000;

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.submit:
				userName = userNameView.getText().toString();
				// The format is checked for whichever mode is selected, before the emptiness
				// check.
				if (radioButtonEmail.isChecked()
						&& !ValidatorUtil.isEmail(userName)) {
					ToastUtil.showToast("请输入正确的邮箱");
					return;
				} else if (radioButtonPhone.isChecked()
						&& !ValidatorUtil.isPhone(userName)) {
					ToastUtil.showToast("请输入正确的手机号");
					return;
				}

				if (TextUtils.isEmpty(userName)) {
					ToastUtil.showToast("用户名不能为空");
					return;
				}

				String password = passwordView.getText().toString();
				if (TextUtils.isEmpty(password)) {
					ToastUtil.showToast("密码不能为空");
					return;
				}

				// The code is sent even when empty, as happens in email mode, where its row is
				// hidden.
				String vcode = vcodeView.getText().toString();
				showProgressDialog();
				NetController.getInstance().register(userName, password, vcode,
						callback);
				break;
			// Radio taps toggle the code row and the name hint; the isChecked guard leaves the UI
			// unchanged if the tapped button did not end up checked.
			case R.id.select_phone:
				if (radioButtonPhone.isChecked()) {
					showVcode();
					userNameView.setHint("手机号");
				}

				break;
			case R.id.select_email:
				if (radioButtonEmail.isChecked()) {
					hideVcode();
					userNameView.setHint("邮箱");
				}

				break;

			// In email mode no format check runs here, and sendSMSForRegister gets whatever text
			// is in the field.
			case R.id.get_vcode:
				userName = userNameView.getText().toString();
				if (radioButtonPhone.isChecked()
						&& !ValidatorUtil.isPhone(userName)) {
					ToastUtil.showToast("请输入正确的手机号");
					return;
				}

				showProgressDialog();
                // The button is disabled and the countdown starts as soon as the request is sent,
                // whatever the result; only the refresh Runnable enables it again.
                verificationCodeView.setEnabled(false);
                elapsedtime = SystemClock.elapsedRealtime();
                verificationCodeView.requestFocus();
                updateButtonState();
				NetController.getInstance().sendSMSForRegister(
						userNameView.getText().toString(),
						new BaseController.BaseCallBack<NormalProtocol>() {

							@Override
							public void onSuccess(NormalProtocol rp) {
								ToastUtil.showToast("验证码发送成功");
								dismissDialog();

							}

							@Override
							public void onFail(NormalProtocol rp, int code) {
								ToastUtil.showToast("验证码发送失败");
								dismissDialog();
							}
						});
				break;
			}
		}
	};

    /**
     * Removing pending posts first keeps a single countdown chain even if this is called again, so
     * the label never ticks twice per second.
     */
    private void updateButtonState()
    {
        mHandler.removeCallbacks(mRefreshRunnable);
        mHandler.postDelayed(mRefreshRunnable, 1000);
    }

	private BaseController.BaseCallBack<RegisterProtocol> callback = new BaseController.BaseCallBack<RegisterProtocol>() {

		@Override
		public void onSuccess(RegisterProtocol rp) {
			ToastUtil.showToast("注册成功");
			// The token is stored before the profile screen opens.
			UserHelper.getInstance().setToken(rp.tokenId);
			dismissDialog();
			Intent i = new Intent();
			// Phone mode passes the number on to the profile screen; in email mode no extras are
			// set.
			if (radioButtonPhone.isChecked()) {
				i.putExtra("isPhone", true);
				i.putExtra(RegisterUserInfoActivity.KEY_PHONE, userName);
			}
			i.setClass(RegisterActivity.this, RegisterUserInfoActivity.class);
			startActivityForResult(i, RegisterUserInfoActivity.REQUEST_CODE);
		}

		@Override
		public void onFail(RegisterProtocol rp, int code) {
			dismissDialog();
			ToastUtil.showToast(rp.getErrorDetail());
		}
	};

    /**
     * Start time of the countdown from elapsedRealtime, so changes to the wall clock do not affect
     * the lockout.
     */
    long elapsedtime = 0;
    private Handler mHandler = new Handler();
    Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            long interval = SystemClock.elapsedRealtime() - elapsedtime;

            if (interval < DELTA) {
                // Whole seconds left, truncated: 15.3 s after the tap, (60000 − 15300) / 1000 =
                // 44, so the label shows 44s; at 60 s or more the else branch enables the button
                // again.
                long num = (DELTA - interval) / 1000;
                verificationCodeView.setText("(" + num + "s)后获取");

                // Reposts itself every second until DELTA has passed.
                mHandler.postDelayed(mRefreshRunnable, 1000);
            } else {
                mHandler.removeCallbacks(mRefreshRunnable);
                verificationCodeView.setEnabled(true);
                verificationCodeView.setText("重新获取");
            }
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register);
		userNameView = (EditText) findViewById(R.id.user_name);
		passwordView = (EditText) findViewById(R.id.password);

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
		myActionBar.setTitle("注册");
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

		// Only a RESULT_OK from the profile screen ends registration; a cancel brings the user
		// back to this form.
		if (requestCode == RegisterUserInfoActivity.REQUEST_CODE
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}

	}

	/**
	 * Listens for the SMS_RECEIVED broadcast while the activity is started; it is registered in
	 * onStart and unregistered in onStop, so each registration has a matching unregistration.
	 */
	private void regSMSReceiver() {
		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, filter);
	}

	private void unRegSMSReceiver() {
		unregisterReceiver(smsReceiver);
	}

	// Don't delete it.
	@SuppressWarnings("unused")
	public void onEvent(SMSEvent event) {
		// The de.greenrobot EventBus finds subscriber methods by the name onEvent, so this method
		// has no direct caller. It fills the code field and puts the cursor at its end; an event
		// with an empty code is ignored.
		String code = event.getLoginCode();
		if (vcodeView != null && !TextUtils.isEmpty(code)) {
			vcodeView.setText(code);
			vcodeView.setSelection(code.length());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Subscribed only while the screen is in the foreground, so codes are filled only while it
		// is visible.
		EventBus.getDefault().register(this);
	}

	@Override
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

		// Dismissing here keeps the progress dialog from outliving the screen when the user leaves
		// during a request.
		dismissDialog();
		unRegSMSReceiver();
	}
}
