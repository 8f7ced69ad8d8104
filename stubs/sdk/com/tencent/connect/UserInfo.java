// Stand-in for the QQ sign-in SDK's UserInfo: getUserInfo answers, later on the main looper, with the
// profile of the one stand-in QQ account (nickname, figureurl_2, gender), or an error when the token
// holds no valid session.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mToken.isSessionValid()) {
                    listener.onError(new UiError(100030, "未登录", "no valid QQ session"));
                    return;
                }
                // Only three fields; the real get_user_info answer also carries ret, msg and more
                // figureurl sizes.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("nickname", "QQ用户");
                    obj.put("figureurl_2", "http://qzapp.qlogo.cn/qzapp/" + mToken.getAppId() + "/" + mToken.getOpenId() + "/100");
                    obj.put("gender", "男");
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                    return;
                }
                listener.onComplete(obj);
            }
        });
    }
}
