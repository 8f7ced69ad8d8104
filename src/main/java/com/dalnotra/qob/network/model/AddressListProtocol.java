/*
 * Builds the user's address list from "data" → "userAddressList". Each element is parsed into an
 * AddressModel and appended to list.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class AddressListProtocol extends BaseProtocol implements Serializable {
    private static final long serialVersionUID = -13353423107527533L;

    public ArrayList<AddressModel> list = new ArrayList<AddressModel>();

    @Override
    public boolean parseFromJSONProtocol(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                // When there is no "data" key, this returns true with list left empty. When "data"
                // exists but is not an object, or has no userAddressList, the exception returns
                // false. Addresses parsed before the error are kept.
                if (jsonObj.has("data")) {
                    JSONObject data = jsonObj.optJSONObject("data");
                    JSONArray as = data.optJSONArray("userAddressList");
                    int len = as.length();
                    for (int i = 0; i < len; i++) {
                        AddressModel model = new AddressModel();
                        // Each element's boolean parse result is ignored, so a failed entry is
                        // still added.
                        model.parseFromJSON(as.optJSONObject(i).toString());
                        list.add(model);
                    }
                }
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

}
