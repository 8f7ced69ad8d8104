/*
 * Stores and reloads the three QQ token fields as strings in a private preferences file named
 * qq_token. readAccessToken always returns a token object. Fields never written come back as empty
 * strings, so callers check for emptiness rather than null.
 */
package com.dalnotra.qob.qq;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the QQ login token in SharedPreferences.
 */
public class QQTokenKeeper {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("qq_token", Context.MODE_PRIVATE);
    }

    public static void writeAccessToken(Context context, TencentQQToken token) {
        // apply writes to disk asynchronously, but readAccessToken sees the new values at once.
        getPreferences(context).edit()
                .putString("openid", token.getOpenId())
                .putString("access_token", token.getAccessToken())
                .putString("expires_in", token.getExpiresIn())
                .apply();
    }

    public static TencentQQToken readAccessToken(Context context) {
        SharedPreferences preferences = getPreferences(context);
        TencentQQToken token = new TencentQQToken();
        token.setOpenId(preferences.getString("openid", ""));
        token.setAccessToken(preferences.getString("access_token", ""));
        token.setExpiresIn(preferences.getString("expires_in", ""));
        return token;
    }
}
