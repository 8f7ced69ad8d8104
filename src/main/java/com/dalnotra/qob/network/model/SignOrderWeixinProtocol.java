/*
 * Turns an order-signing reply into payInfo, a single JSON text built from the seven payment
 * parameters found under "data".
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONObject;

public class SignOrderWeixinProtocol extends BaseProtocol implements Serializable {

    private static final long serialVersionUID = -13353423107527533L;

    public String payInfo;
    public String content;

    // Rebuilds the signed WeChat pay request from the "data" object as a JSON string
    public boolean parseFromJSONProtocol(JSONObject result) {

        // A null reply or one without "data" returns false and leaves payInfo unset.
        if (result != null) {
            try {
                JSONObject jsonObject = result.optJSONObject("data");
                // Each value is read as text, so an absent key puts an empty string into the built
                // text instead of causing a failure.
                String appId = jsonObject.optString("appid");
                String partnerid = jsonObject.optString("partnerid");
                String noncestr = jsonObject.optString("noncestr");
                String packageName = jsonObject.optString("package");
                String prepayId = jsonObject.optString("prepayid");
                String timestamp = jsonObject.optString("timestamp");
                String sign = jsonObject.optString("sign");
                // Keys are written in this fixed order. timestamp is the only value left unquoted,
                // so it appears as a JSON number; for example, "123" in the reply becomes
                // "timestamp": 123.
                payInfo ="{ \"appid\": \"" + appId + "\", \"noncestr\": \"" +
                        noncestr + "\", \"package\": \"" + packageName +
                        "\", \"partnerid\": \"" + partnerid +
                        "\", \"sign\": \"" + sign + "\", \"prepayid\": \"" + prepayId+ "\", \"timestamp\": " + timestamp+" }";
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

}
