/*
 * Holds one entry of a doctor's ask list, filled by parseFromJSON from a JSON object string; it
 * returns false and prints the stack trace only when the string is not a valid JSON object.
 */
package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取顾问咨询列表 -askModel
 */
public class DoctorAskModel implements IParseFormJSON {

    public String id;
    public String imageUrl;
    public String doctorId;
    public String doctorName;
    public String hospital;
    public String content;
    public String doctorPosition;

    public boolean isHuiDa = false;

    @Override
    public boolean parseFromJSON(String objectString) {
        boolean b = true;
        try {
            JSONObject jsonObject = new JSONObject(objectString);
            this.id = jsonObject.optString("id");
            // imageUrl takes the "ico" key and doctorPosition below takes "title", so field names
            // and JSON keys differ here.
            this.imageUrl = jsonObject.optString("ico");
            this.doctorName = jsonObject.optString("doctorName");
            this.doctorId = jsonObject.optString("doctorId");
            this.hospital = jsonObject.optString("hospital");
            this.content = jsonObject.optString("content");
            this.doctorPosition = jsonObject.optString("title");

            // isHuiDa depends only on whether the "answer" key is present, even if its value is
            // empty, and is reset on every parse.
            if (jsonObject.has("answer")) {
                isHuiDa = true;
            }else {
                isHuiDa = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }
}
