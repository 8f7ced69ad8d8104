// Stand-in for the Weibo SDK's WeiboAuth: no Weibo page or server is reached. anthorize (the SDK's
// spelling) authorizes ONE stand-in Weibo account: like the SDK returning from its page, it answers later
// on the main looper with onComplete(Bundle {uid, access_token, expires_in}).
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class WeiboAuth {

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    /**
     * Always ends in onComplete; the SDK's page can also end in onCancel or onWeiboException.
     */
    public void anthorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("uid", "5811906273");
                values.putString("access_token", "2.00aB3cDeF4gH5iJ6kL7mN8oP9qR0sT");
                values.putString("expires_in", "157679999");
                listener.onComplete(values);
            }
        });
    }
}
