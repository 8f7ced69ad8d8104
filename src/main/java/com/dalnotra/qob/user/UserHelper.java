/*
 * Singleton over the preferences file named "user". Every call reads or writes preferences
 * directly, so the object caches nothing and relies on MyApp.getContext being set. isLogin is true
 * for any non-empty token.
 */
package com.dalnotra.qob.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalnotra.qob.MyApp;
import com.dalnotra.qob.qq.QQLoginHelper;

/**
 * Keeps the server session token (tokenId) in SharedPreferences. Logged in = a token is stored.
 */
public class UserHelper {

    private static UserHelper instance = new UserHelper();

    public static UserHelper getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences() {
        return MyApp.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return getPreferences().getString("token", null);
    }

    public void setToken(String token) {
        getPreferences().edit().putString("token", token).apply();
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Logs out: the stored token is removed and the QQ session ended.
     */
    public void exit() {
        // apply updates the in-memory preferences at once, so isLogin turns false before the QQ
        // session is ended.
        getPreferences().edit().remove("token").apply();
        QQLoginHelper.getInstance().loginOut();
    }
}
