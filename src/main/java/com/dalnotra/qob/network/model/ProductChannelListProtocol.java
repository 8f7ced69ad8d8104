/*
 * Turns a server reply into a list of product channels. parseFromJSONProtocol reads the
 * "productChannelList" array under "data", fills one ProductChannelModel per element and appends
 * each to list.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductChannelListProtocol extends BaseProtocol implements Serializable {

    /**
     * Starts empty and is only appended to, so parsing a second reply with the same instance adds
     * to the earlier entries.
     */
    public ArrayList<ProductChannelModel> list = new ArrayList<ProductChannelModel>();

    public boolean parseFromJSONProtocol(JSONObject result) {

        try {
            JSONObject jsonObject = result.optJSONObject("data");
            JSONArray jsonArray = jsonObject.optJSONArray("productChannelList");
            // A missing "data" object or array, or a non-object element, throws a
            // NullPointerException that is caught below as false. Entries added before the failure
            // stay in list.
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                ProductChannelModel model = new ProductChannelModel();
                model.parseFromJSON(jsonArray.optJSONObject(i).toString());
                list.add(model);

            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
