// Stand-in for the QQ sign-in SDK's Tencent class: no QQ app or server is reached. login() signs in ONE
// stand-in QQ account: like the SDK returning from its screen, it answers later on the main looper with
// onComplete(JSONObject {openid, access_token, expires_in}); the session then stays valid until logout.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    static final String OPEN_ID = "5A1D0C3E8F7B4E2A9C6D1B0E3F2A7C40";
    static final String ACCESS_TOKEN = "C889A62A61E72A8FFDF94C4514028D5F";
    static final String EXPIRES_IN = "7776000";

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    /**
     * A fresh, signed-out instance on every call; the SDK keeps one shared instance per app id, so
     * here a login shows only on the object that made it.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("openid", OPEN_ID);
                    obj.put("access_token", ACCESS_TOKEN);
                    obj.put("expires_in", EXPIRES_IN);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                    return;
                }
                mToken.setOpenId(OPEN_ID);
                mToken.setAccessToken(ACCESS_TOKEN, EXPIRES_IN);
                listener.onComplete(obj);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        mToken.setOpenId(null);
        mToken.setAccessToken(null, "0");
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
