/*
 * Receives WeChat callbacks through its own API handle, made with the same app id as WXPayHelper.
 * Each pay answer becomes an app-wide broadcast, and then the screen closes.
 */
package com.dalnotra.qob.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat returns here with the pay answer. It is passed on to PayHelper as the broadcast
 * com.dalnotra.qob.wxpay_response with the answer's errCode in pay_result_code (0 paid, -2
 * cancelled), and the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A handle of its own, so this screen does not depend on WXPayHelper.initWX having run.
        api = WXAPIFactory.createWXAPI(this, WXShareHelper.APP_ID, true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeping the newest intent means a later getIntent sees this answer rather than the one
        // the screen started with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Answers of any other type neither broadcast nor finish, so the screen stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("com.dalnotra.qob.wxpay_response");
            intent.putExtra("pay_result_code", resp.errCode);
            // Receivers must be registered for this action before the answer arrives; nothing
            // keeps it for later.
            sendBroadcast(intent);
            finish();
        }
    }
}
