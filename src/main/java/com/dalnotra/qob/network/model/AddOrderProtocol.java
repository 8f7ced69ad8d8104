/*
 * Reads the orderCode from "data" → "productOrder" after an order is placed.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class AddOrderProtocol extends BaseProtocol implements Serializable {
    private static final long serialVersionUID = -13353423107527533L;

    public String orderCode;

    @Override
    public boolean parseFromJSONProtocol(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                JSONObject data = jsonObj.optJSONObject("data");
                // A missing productOrder leaves orderCode null but still returns true. A missing
                // "data" returns false through the caught exception.
                if (data.optJSONObject("productOrder") != null) {
                    orderCode = data.optJSONObject("productOrder").optString("orderCode");
                }

                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

}
