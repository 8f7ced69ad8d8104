/*
 * Builds the cart contents from the "data" → "product" array, parsing each element into a
 * CartModel and appending it to list.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartProtocol extends BaseProtocol implements Serializable {

    public ArrayList<CartModel> list = new ArrayList<CartModel>();

    @Override
    public boolean parseFromJSONProtocol(JSONObject jsonObj) {
        try {
            // A null jsonObj, a missing "data" or "product", or a non-object element each makes
            // the method return false. Entries already parsed are kept.
            JSONObject data = jsonObj.optJSONObject("data");
            JSONArray as = data.optJSONArray("product");
            int len = as.length();
            for (int i = 0; i < len; i++) {
                CartModel model = new CartModel();
                model.parseFromJSON(as.optJSONObject(i).toString());
                list.add(model);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
