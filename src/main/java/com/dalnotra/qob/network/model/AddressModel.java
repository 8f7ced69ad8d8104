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

    /**
     * Only malformed JSON returns false. Absent fields become "".
     */
    @Override
    public boolean parseFromJSON(String jsonObject) {
        try {
            JSONObject jsonObject1 = new JSONObject(jsonObject);
            id = jsonObject1.optString("id");
            address = jsonObject1.optString("address");
            phone = jsonObject1.optString("phone");
            userName = jsonObject1.optString("userName");
            mark = jsonObject1.optString("mark");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
