/*
 * Holds one picture's full and cut image addresses, read by parseFromJSON from the "imageUrl" and
 * "cutImage" keys of a JSON object string.
 */
package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取顾问回答咨询的图
 */
public class ImageItemForWenZhenModel implements IParseFormJSON {

    public String imageUrl;
    public String cutImage;

    @Override
    public boolean parseFromJSON(String objectString) {
        boolean b = true;
        try {
            // An invalid string throws here, so the method returns false and both fields keep
            // their previous values.
            JSONObject jsonObject = new JSONObject(objectString);
            this.imageUrl = jsonObject.optString("imageUrl");
            this.cutImage = jsonObject.optString("cutImage");

        } catch (JSONException e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }
}
