/*
 * Baby profile details read from a JSON object string. It returns false only for invalid JSON.
 */
package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyModel implements IParseFormJSON {
    public String babyName;
    //宝宝姓名
    public String birthDate;
    //宝宝出生日期
    public int babyGender;
    //宝宝性别，1:男
    public String imageUrl;
    //宝宝头像存储名称
    public String information;
    //备注

    @Override
    public boolean parseFromJSON(String json) {
        try {
            JSONObject j = new JSONObject(json);
            babyName = j.optString("babyName");
            birthDate = j.optString("birthDate");
            // The image name is taken from the JSON key "ico".
            imageUrl = j.optString("ico");
            information = j.optString("information");
            // A missing gender yields 0, so isBoy() returns false.
            babyGender = j.optInt("babyGender");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Only the value 1 counts as a boy. Every other value, including 0 for missing, returns false.
     */
    public boolean isBoy() {
        return babyGender == 1;
    }

}
