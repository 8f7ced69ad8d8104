/*
 * Signs the user in with phone and password, or through two third-party login helpers, and links
 * to the password recovery and registration screens. The phone path checks both fields, shows a
 * progress dialog and sends the request. Its callback dismisses the dialog, logs an analytics
 * login event, stores the token and closes with RESULT_OK. The third-party paths log the same
 * event, set RESULT_OK and may first start a screen to complete user or baby info through autoGo.
 * onActivityResult turns a successful child screen into a successful login.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.dalnotra.qob.R;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.LoginProtocol;
import com.dalnotra.qob.qq.QQLoginCallback;
import com.dalnotra.qob.qq.QQLoginHelper;
import com.dalnotra.qob.ui.MyActionBar;
import com.dalnotra.qob.user.UserHelper;
import com.dalnotra.qob.utils.MyLog;
import com.dalnotra.qob.utils.ToastUtil;
import com.dalnotra.qob.weibo.WeiBoLoginCallback;
import com.dalnotra.qob.weibo.WeiBoLoginHelper;

public class LoginActivity extends BaseActivity {

	private EditText phoneView;
	private EditText passwordView;
	private Button loginView;
	private Button registerView;
	private View getPasswordView;
	private View weiboView;
	private View qqView;
	
	private static final String TAG = "LoginActivity";
	/**
	 * Request code offered to callers that start this screen for a result.
	 */
	public static int REQUEST_CODE = 100;
	
	private MyActionBar myActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		phoneView = (EditText)findViewById(R.id.phone_number);
		passwordView = (EditText)findViewById(R.id.password);
		loginView = (Button)findViewById(R.id.login);
		registerView = (Button)findViewById(R.id.register);
		getPasswordView = findViewById(R.id.get_password);
		getPasswordView.setOnClickListener(listener);
		weiboView = findViewById(R.id.weibo);
		qqView = findViewById(R.id.qq);
		
		registerView.setOnClickListener(listener);
		loginView.setOnClickListener(listener);
		weiboView.setOnClickListener(listener);
		qqView.setOnClickListener(listener);
		
		myActionBar = (MyActionBar) findViewById(R.id.actionbar);
		myActionBar.setTitle("登录");
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Built up front but used only by the password-recovery and register cases.
			Intent intent = new Intent();
			switch (id) {
			case R.id.login:
				String phone = phoneView.getText().toString();
				// Each empty field stops here with a toast, before any dialog or request. The
				// phone is checked before the password, so an empty phone is the one reported.
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.showToast("用户名不能为空");
					return;
				}
				String password = passwordView.getText().toString();
				if (TextUtils.isEmpty(password)) {
					ToastUtil.showToast("密码不能为空");
					return;
				}
				// The dialog stays up until the callback dismisses it, on success or failure.
				showProgressDialog();
				NetController.getInstance().login(phone, password, callback);

				break;
			case R.id.get_password:
				intent.setClass(LoginActivity.this, GetPasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.register:
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				// This request code is checked in onActivityResult, so a successful registration
				// also closes this screen with RESULT_OK.
				startActivityForResult(intent, RegisterActivity.REQUEST_CODE_FOR_REGISTER);
				break;
			case R.id.weibo:
				// On success, the event records the phone and user name from the returned user
				// info, RESULT_OK is set, and autoGo runs before finish. On error, only the
				// helper's message is shown.
				WeiBoLoginHelper.getInstance().openWeiBoPage(LoginActivity.this, new WeiBoLoginCallback() {
					
					@Override
					public void onSuccess(LoginProtocol loginProtocol) {
						Answers.getInstance().logLogin(new LoginEvent()
					     .putCustomAttribute("phone", loginProtocol.userInfoModel.phone)
					     .putCustomAttribute("name", loginProtocol.userInfoModel.userName));
						ToastUtil.showToast("登录成功");
						setResult(RESULT_OK);
						autoGo(loginProtocol);
					    finish();
					}
					
					@Override
					public void onError(String errorMessage) {
						MyLog.d(TAG, "fail");
						Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case R.id.qq:
				// Same flow as the other helper, except that the toast comes before the analytics
				// event.
				QQLoginHelper.getInstance().openQQPage(LoginActivity.this, new QQLoginCallback() {
					
					@Override
					public void onSuccess(LoginProtocol loginProtocol) {
						ToastUtil.showToast("登录成功");
						Answers.getInstance().logLogin(new LoginEvent()
					     .putCustomAttribute("phone", loginProtocol.userInfoModel.phone)
					     .putCustomAttribute("name", loginProtocol.userInfoModel.userName));
						setResult(RESULT_OK);
						autoGo(loginProtocol);
					    finish();
					}
					
					@Override
					public void onError(String errorMessage) {
						MyLog.d(TAG, "fail");
						Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					}
				});
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles the phone-and-password login only; the third-party helpers report through their own
	 * callbacks.
	 */
	private BaseController.BaseCallBack<LoginProtocol> callback = new BaseController.BaseCallBack<LoginProtocol>() {

		@Override
		public void onSuccess(LoginProtocol protocol) {
			MyLog.d(TAG, "success");
			dismissDialog();
			Answers.getInstance().logLogin(new LoginEvent()
		     .putCustomAttribute("phone", protocol.userInfoModel.phone)
		     .putCustomAttribute("name", protocol.userInfoModel.userName));
			// Saves the returned session token. Unlike the third-party paths, this one does not
			// call autoGo, so no info-completion screen follows it.
			UserHelper.getInstance().setToken(protocol.tokenId);
			ToastUtil.showToast("登录成功");
			setResult(RESULT_OK);
			finish();
		}
		
		@Override
		public void onFail(LoginProtocol protocol, int errNo) {
			dismissDialog();
			MyLog.d(TAG, "fail");
			// The message is read from the response object, so this relies on protocol being
			// non-null on failure.
			Toast.makeText(LoginActivity.this, protocol.getErrorDetail()
					, Toast.LENGTH_SHORT).show();
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child returning RESULT_OK under either code ends this screen as a successful
		// login.
		if(requestCode == RegisterActivity.REQUEST_CODE && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
		if(requestCode == RegisterActivity.REQUEST_CODE_FOR_REGISTER && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * 自动跳转
	 */
	private void autoGo(LoginProtocol loginProtocol) {
		// User info is checked first. When both flags are false, only the user info screen starts.
		// Baby info is asked for only when user info is already present, and with both flags true
		// nothing starts.
		if (!loginProtocol.hasUserInfo) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Pre-fills the user info form with the name, address and phone from the login reply.
			bundle.putString(RegisterUserInfoActivity.KEY_NAME, loginProtocol.userInfoModel.userName);
			bundle.putString(RegisterUserInfoActivity.KEY_ADDRESS, loginProtocol.userInfoModel.address);
			bundle.putString(RegisterUserInfoActivity.KEY_PHONE, loginProtocol.userInfoModel.phone);
			intent.setClass(this, RegisterUserInfoActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, RegisterUserInfoActivity.REQUEST_CODE);
		} else if (!loginProtocol.hasBabyInfo) {
			Intent intent = new Intent();
			intent.setClass(this, RegisterBabyInfoActivity.class);
			startActivityForResult(intent, RegisterBabyInfoActivity.REQUEST_CODE);
		}
	}
	

}
