/*
 * A single shared instance runs Weibo OAuth and then logs into the app's server. openWeiBoPage
 * stores the caller's callback and starts authorization. On completion, AuthListener parses and
 * saves the token, then calls NetController.loginFromWeiBo. The server's answer comes back through
 * the shared callback field to the caller, and on success the token is stored in UserHelper. The
 * callback sits in one field, so a second openWeiBoPage before the first finishes sends both
 * results to the newer callback.
 */
package com.dalnotra.qob.weibo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.LoginProtocol;
import com.dalnotra.qob.user.UserHelper;
import com.dalnotra.qob.utils.MyLog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiBoLoginHelper {
	private static WeiBoLoginHelper weiBoLoginHelper=new WeiBoLoginHelper();
	private WeiBoLoginCallback weiBoLoginCallback;
	private static String TAG = WeiBoLoginHelper.class.getSimpleName();
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;
	/**
	 * The application context is read once, when the instance is created, and is only used to save
	 * the access token.
	 */
	private Context context=MyApp.getContext();
	private WeiBoLoginHelper(){}
	public static WeiBoLoginHelper getInstance(){
		return weiBoLoginHelper;
	}
	public void openWeiBoPage(Activity activity,WeiBoLoginCallback callback){
		weiBoLoginCallback=callback;
		AuthListener listener=new AuthListener();
		
		// WeiboAuth is built once with the first activity passed in; later calls reuse it and
		// ignore their own activity.
		if (mWeiboAuth == null) {
			mWeiboAuth = new WeiboAuth(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		}
		mWeiboAuth.anthorize(listener);
        
	}
	
	  /**
	   * Every login shares this callback, and it forwards to whichever weiBoLoginCallback the
	   * latest openWeiBoPage set.
	   */
	  private BaseController.BaseCallBack<LoginProtocol> callback = new BaseController.BaseCallBack<LoginProtocol>() {

			@Override
			public void onSuccess(LoginProtocol content) {
				weiBoLoginCallback.onSuccess(content);
				
				// The token is stored only after the caller has been notified.
				UserHelper.getInstance().setToken(content.tokenId);
			}

			@Override
			public void onFail(LoginProtocol content, int errCode) {
				weiBoLoginCallback.onError(content.getErrorDetail());
				MyLog.d(TAG, "protocol error :" +content.getErrorDetail());
			}
		};
	class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid session reports "授权失败" with any returned code appended, and never reaches
            // the server login.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 并登录
            	AccessTokenKeeper.writeAccessToken(context, mAccessToken);  
                // The Weibo uid is passed as both of the first two arguments, with empty strings
                // for the other two.
                NetController.getInstance().loginFromWeiBo(mAccessToken.getUid(), mAccessToken.getUid(), "",
        				"", callback);
            } else {
            	String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                weiBoLoginCallback.onError(message);
                MyLog.d(TAG, message);
            }
        }

        /**
         * Cancelling does nothing here, so the caller gets neither onSuccess nor onError.
         */
        @Override
        public void onCancel() {
        	
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	MyLog.d(TAG, "Auth exception : " + e.getMessage());
        	// A Weibo exception is reported to the caller with only its message text.
        	weiBoLoginCallback.onError(e.getMessage());
        }

	
  }
	
	}
