/*
 * Reads "sign" and "content" from the "data" object of an order reply, parsing it the same way as
 * SignOrderProtocol.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONObject;

public class WeixinOrderProtocol extends BaseProtocol implements Serializable {

    private static final long serialVersionUID = -13353423107527533L;

    public String sign;
    public String content;

    public boolean parseFromJSONProtocol(JSONObject result) {

        // A null reply or a missing "data" gives false. Absent keys give empty strings, and the
        // result is still true.
        if (result != null) {
            try {
                JSONObject jsonObject = result.optJSONObject("data");
                sign = jsonObject.optString("sign");
                content = jsonObject.optString("content");
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

}
