package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfoModel implements IParseFormJSON {
    public String activityName;
    public String activityPic;
    public String content;
    public String pubDate;
    public boolean isRegistration;

    /**
     * Returns false only when the text is not a JSON object. Missing fields become "".
     */
    @Override
    public boolean parseFromJSON(String jsonObject) {

        try {
            JSONObject jsonObject1 = new JSONObject(jsonObject);
            activityName = jsonObject1.optString("activityName");
            activityPic = jsonObject1.optString("activityPic");
            content = jsonObject1.optString("content");
            // The publish date is read from the key "pubData".
            pubDate = jsonObject1.optString("pubData");
            // True only for the string "1". A missing key gives "" and therefore false.
            isRegistration = jsonObject1.optString("isRegistration").equals("1");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
