/*
 * One delivery address read from a JSON object string. It is Serializable so it can be passed
 * around whole, and parsing returns false only for invalid JSON.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressModel implements IParseFormJSON, Serializable {

    public String id;
    public String address;
    public String mark;
    public String phone;
    public String userName;

    @Override
    public boolean parseFromJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Any missing key leaves that field as an empty string, not null.
            id = jsonObject.optString("id");
            address = jsonObject.optString("address");
            phone = jsonObject.optString("phone");
            userName = jsonObject.optString("userName");
            mark = jsonObject.optString("mark");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
