/*
 * Keeps one lazily built WeChat API handle: the first getInstance call creates it from the app
 * context, registers the app id, and every later call returns that same handle.
 */
package com.dalnotra.qob.wxapi;

import com.dalnotra.qob.MyApp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXShareHelper {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信开放平台申请的appid

    private static WXShareHelper mInstance;
    private IWXAPI api;

    private WXShareHelper() {
        init();
    }

    private void init() {
        api = WXAPIFactory.createWXAPI(MyApp.getContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * Synchronized so that concurrent first calls still build only one helper and register the app
     * once.
     */
    public static synchronized WXShareHelper getInstance() {
        if (mInstance == null) {
            mInstance = new WXShareHelper();
        }
        return mInstance;
    }
}
