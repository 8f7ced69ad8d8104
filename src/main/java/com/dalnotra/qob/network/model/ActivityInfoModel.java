/*
 * Fills the activity detail fields from a JSON string and returns false only when the text is not
 * a valid JSON object. Missing keys leave empty strings.
 */
package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfoModel implements IParseFormJSON {
    public String activityName;
    public String activityPic;
    public String content;
    public String pubDate;
    public boolean isRegistration;

    @Override
    public boolean parseFromJSON(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            activityName = jsonObject.optString("activityName");
            activityPic = jsonObject.optString("activityPic");
            content = jsonObject.optString("content");
            // The JSON key read here is "pubData".
            pubDate = jsonObject.optString("pubData");
            // true only when the value's text is exactly "1". A missing key yields "" and so
            // false.
            isRegistration = jsonObject.optString("isRegistration").equals("1");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
