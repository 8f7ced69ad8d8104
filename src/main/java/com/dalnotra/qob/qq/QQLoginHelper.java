/*
 * Signs a user in with QQ through the Tencent SDK, then logs them into the app's server.
 * openQQPage stores the caller's callback. It then either starts the SDK login, whose
 * BaseUiListener saves the returned token through QQTokenKeeper, or skips that login when the
 * session is still valid. Both paths then build a UserInfo and call getUserInfo, which sends the
 * profile and the kept access token to NetController.loginFromQQ. The one shared instance keeps
 * mTencent, userInfo and qqLoginCallback between calls, so a later openQQPage replaces an earlier
 * caller's callback.
 */
package com.dalnotra.qob.qq;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.LoginProtocol;
import com.dalnotra.qob.user.UserHelper;
import com.dalnotra.qob.utils.MyLog;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLoginHelper {

    public static QQLoginHelper instance = new QQLoginHelper();
    private static String TAG = "QQLoginHelper";
    UserInfo userInfo;
    private Tencent mTencent;
    private QQLoginCallback qqLoginCallback;
    private Context context;
    /**
     * Handles the server reply for both paths; on success the caller is told first, then the token
     * is stored with UserHelper.
     */
    private BaseController.BaseCallBack<LoginProtocol> callback = new BaseController.BaseCallBack<LoginProtocol>() {

        @Override
        public void onSuccess(LoginProtocol response) {
            qqLoginCallback.onSuccess(response);
            UserHelper.getInstance().setToken(response.tokenId);
        }

        @Override
        public void onFail(LoginProtocol response, int fail) {
            qqLoginCallback.onError(response.getErrorDetail());
            MyLog.d(TAG, "protocol error :" + response.getErrorDetail());
        }
    };

    private QQLoginHelper() {
        context = MyApp.getContext();
    }

    public static QQLoginHelper getInstance() {
        return instance;
    }

    /**
     * Needs userInfo set first, as both callers do just before; errors reach qqLoginCallback as
     * message and detail joined by a comma.
     */
    public void getUserInfo() {
        userInfo.getUserInfo(new IUiListener() {

            @Override
            public void onError(UiError e) {
                qqLoginCallback.onError(e.errorMessage + "," + e.errorDetail);
                MyLog.d(TAG, "code:" + e.errorCode + ", msg:"
                        + e.errorMessage + ", detail:" + e.errorDetail);
            }

            @Override
            public void onComplete(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                String userIco = jsonObject.optString("figureurl_2");
                String nickName = jsonObject.optString("nickname");
                String sex = jsonObject.optString("gender");
                // Maps gender to the server's code: 女 gives "0", and anything else gives "1",
                // including the empty string optString returns for a missing key.
                if (TextUtils.equals("女", sex)) {
                    sex = "0";
                } else {
                    sex = "1";
                }
                // The access token is read back from QQTokenKeeper, not from mTencent, so it is
                // whatever was last written there.
                NetController.getInstance().loginFromQQ(QQTokenKeeper.readAccessToken(context).getAccessToken(), nickName, userIco, sex, callback);


            }

            // A cancel calls nothing on qqLoginCallback, so the caller gets neither success nor
            // error.
            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * The Tencent instance is created once and reused. The callback is stored first; login starts
     * when there is no valid session, and a valid one goes on to the profile and server steps.
     */
    public void openQQPage(Activity activity, QQLoginCallback callback) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQConstants.APP_KEY,
                    context);
        }
        qqLoginCallback = callback;
        if (!mTencent.isSessionValid()) {
            mTencent.login(activity, "all", new BaseUiListener());
        } else {
            userInfo = new UserInfo(context, mTencent.getQQToken());
            getUserInfo();
        }
    }

    /**
     * Does nothing until openQQPage has created mTencent.
     */
    public void loginOut() {
        if (mTencent != null) {
            mTencent.logout(MyApp.getContext());
        }
    }

    /**
     * Receives the SDK login result and copies openid, access_token and expires_in as strings,
     * with optString giving "" for any absent key.
     */
    class BaseUiListener implements IUiListener {


        @Override
        public void onComplete(Object response) {
            JSONObject obj = (JSONObject) response;
            TencentQQToken qqToken = new TencentQQToken();
            qqToken.setOpenId(obj.optString("openid"));
            qqToken.setAccessToken(obj.optString("access_token"));
            qqToken.setExpiresIn(obj.optString("expires_in"));
            QQTokenKeeper.writeAccessToken(context, qqToken);


            userInfo = new UserInfo(context, mTencent.getQQToken());
            getUserInfo();
        }

        @Override
        public void onError(UiError e) {
            qqLoginCallback.onError(e.errorMessage + "," + e.errorDetail);
            MyLog.d(TAG, "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
        }

    }
}
