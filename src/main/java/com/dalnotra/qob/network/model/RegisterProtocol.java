/*
 * Takes the "tokenId" from the "data" object of a registration reply and stores it in tokenId.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONObject;

public class RegisterProtocol extends BaseProtocol implements Serializable {

    private static final long serialVersionUID = -13353423107527533L;

    public String tokenId;

    public boolean parseFromJSONProtocol(JSONObject result) {

        // A null reply returns false at once. A reply without "data" fails inside the try, when
        // optString is called on null.
        if (result != null) {
            try {
                JSONObject jsonObject = result.optJSONObject("data");
                // A "data" object without "tokenId" still returns true, with tokenId set to an
                // empty string.
                tokenId = jsonObject.optString("tokenId");
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }
}
