/*
 * Holds a user's profile read from a JSON object string. isOk reports whether phone, user name and
 * address are all non-empty.
 */
package com.dalnotra.qob.network.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoModel  implements IParseFormJSON {

    public String phone;
    /**
     * Filled from the "ico" key, not "imageUrl".
     */
    public String imageUrl;
    public String userName;
    public String address;
    public String birthDate;



    @Override
    public boolean parseFromJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            phone=jsonObject.optString("phone");
            userName=jsonObject.optString("userName");
            address=jsonObject.optString("address");
            imageUrl=jsonObject.optString("ico");
            birthDate=jsonObject.optString("birthDate");
        } catch (JSONException e) {
            e.printStackTrace();

            return false;
        }


        return true;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so this is false before parseFromJSON runs and
     * also when any of the three keys was missing. birthDate and imageUrl are not checked.
     */
    public boolean isOk(){
        if(TextUtils.isEmpty(phone)||TextUtils.isEmpty(userName)||TextUtils.isEmpty(address)){
            return false;
        }
        return true;
    }
}
