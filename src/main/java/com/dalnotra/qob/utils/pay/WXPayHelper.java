/*
 * Shared instance holding the WeChat API handle. initWX must run before checkWeixinApp or
 * sendPayReq, because both use the api field it sets. A caller parses the server's order with
 * parserWeiXinRequestParam and then passes the bean to sendPayReq. The payment answer arrives
 * later, separately, at WXPayEntryActivity, not as a return value.
 */
package com.dalnotra.qob.utils.pay;

import android.app.Activity;

import com.dalnotra.qob.wxapi.WXShareHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat Pay: turns the signed order from the server into a PayReq and hands it to WeChat. The
 * answer comes back to WXPayEntryActivity.
 */
public class WXPayHelper {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static WXPayHelper instance = new WXPayHelper();

    /**
     * Null until initWX runs; each later initWX replaces it.
     */
    private IWXAPI api;

    public static WXPayHelper getInstance() {
        return instance;
    }

    public void initWX(Activity activity) {
        // Uses the same app id as sharing, so payment and sharing register as one WeChat app. The
        // true argument asks the SDK to check WeChat's signature.
        api = WXAPIFactory.createWXAPI(activity, WXShareHelper.APP_ID, true);
        // Registers the app id with WeChat before any request is sent through this handle.
        api.registerApp(WXShareHelper.APP_ID);
    }

    /**
     * WeChat is installed and supports paying.
     */
    public boolean checkWeixinApp() {
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    /**
     * Reads the order JSON {appid, partnerid, prepayid, noncestr, timestamp, package, sign}.
     */
    public WXOrderInfoBean parserWeiXinRequestParam(String json) throws JSONException {
        // getString throws JSONException for any missing key, so all seven fields are required. A
        // numeric value such as the timestamp comes back as its text.
        JSONObject obj = new JSONObject(json);
        WXOrderInfoBean bean = new WXOrderInfoBean();
        bean.appId = obj.getString("appid");
        bean.partnerId = obj.getString("partnerid");
        bean.prepayId = obj.getString("prepayid");
        bean.nonceStr = obj.getString("noncestr");
        bean.timeStamp = obj.getString("timestamp");
        // The JSON key "package" is a Java keyword, hence the field name packageValue.
        bean.packageValue = obj.getString("package");
        bean.sign = obj.getString("sign");
        return bean;
    }

    public void sendPayReq(WXOrderInfoBean bean) {
        PayReq req = new PayReq();
        req.appId = bean.appId;
        req.partnerId = bean.partnerId;
        req.prepayId = bean.prepayId;
        req.nonceStr = bean.nonceStr;
        req.timeStamp = bean.timeStamp;
        req.packageValue = bean.packageValue;
        req.sign = bean.sign;
        // Every field is copied unchanged, because the server computed sign over these values.
        api.sendReq(req);
    }

    /**
     * Plain carrier between parsing and sending, mirroring PayReq's fields.
     */
    public static class WXOrderInfoBean {
        public String appId;
        public String partnerId;
        public String prepayId;
        public String nonceStr;
        public String timeStamp;
        public String packageValue;
        public String sign;
    }
}
