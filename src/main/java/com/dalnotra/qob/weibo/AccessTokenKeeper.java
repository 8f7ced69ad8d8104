/*
 * Stores a Weibo OAuth token's uid, token and expiry time in the private "weibo_token"
 * preferences.
 */
package com.dalnotra.qob.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token in SharedPreferences.
 */
public class AccessTokenKeeper {

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // The token must be non-null. apply writes in the background and replaces any earlier
        // token under the same keys.
        context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }
}
