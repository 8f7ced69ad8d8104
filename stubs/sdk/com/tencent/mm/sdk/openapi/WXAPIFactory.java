// Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes: nothing reaches WeChat, which counts
// as installed. sendReq accepts and keeps every request (share and pay alike). A PayReq stays pending until
// the next handleIntent (what the pay-entry activity calls when WeChat returns), which answers the handler's
// onResp with a PayResp whose errCode is -2 (the user cancelled: unpaid).
// Test hooks: getSentRequests() lists the requests sent; setTestPayErrCode(int) — only a test's own call may
// set another answer (0 = paid); it holds until the test sets -2 again.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    private static final List<BaseReq> sSent = new ArrayList<BaseReq>();
    private static PayReq sPendingPay;
    private static int sPayErrCode = -2;

    /** For tests only: every request sendReq accepted, oldest first. */
    public static synchronized List<BaseReq> getSentRequests() {
        return new ArrayList<BaseReq>(sSent);
    }

    /** For tests only: the errCode of the pay answers from now on (-2, the default, is unpaid). */
    public static synchronized void setTestPayErrCode(int errCode) {
        sPayErrCode = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (WXAPIFactory.class) {
                    sSent.add(req);
                    if (req instanceof PayReq) {
                        sPendingPay = (PayReq) req;
                    }
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                PayResp resp;
                synchronized (WXAPIFactory.class) {
                    if (sPendingPay == null) {
                        return false;
                    }
                    resp = new PayResp();
                    resp.errCode = sPayErrCode;
                    sPendingPay = null;
                }
                handler.onResp(resp);
                return true;
            }
        };
    }
}
