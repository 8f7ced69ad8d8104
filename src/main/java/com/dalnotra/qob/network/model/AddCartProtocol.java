/*
 * Reads the cartId returned after adding an item to the cart.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class AddCartProtocol extends BaseProtocol implements Serializable {
    private static final long serialVersionUID = -13353423107527533L;

    public String cartId;

    @Override
    public boolean parseFromJSONProtocol(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                JSONObject data = jsonObj.optJSONObject("data");
                // A missing "data" throws, is caught and returns false. A missing cartId gives ""
                // and still returns true.
                cartId = data.optString("cartId");
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

}
