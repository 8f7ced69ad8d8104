/*
 * Holds one doctor's profile, copied from a JSON object string by parseFromJSON; it returns false,
 * printing the stack trace, only if the string is not a valid JSON object, leaving the fields as
 * they were.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取顾问列表 -doctorModel
 */
public class DoctorModel implements IParseFormJSON, Serializable {

    public String id;
    public String doctorName;
    public String goodAt;
    public String hospital;
    public String ico;
    public String title;
    public String department;
    public String memo;
    /**
     * Set with optInt, so a missing or non-numeric "askNum" becomes 0.
     */
    public int askNum;

    @Override
    public boolean parseFromJSON(String objectString) {
        boolean b = true;
        try {
            JSONObject jsonObject = new JSONObject(objectString);
            // Missing string keys become empty strings through optString.
            this.id = jsonObject.optString("id");
            this.doctorName = jsonObject.optString("doctorName");
            this.goodAt = jsonObject.optString("goodAt");
            this.hospital = jsonObject.optString("hospital");
            this.ico = jsonObject.optString("ico");
            this.title = jsonObject.optString("title");
            this.memo = jsonObject.optString("memo");
            this.department = jsonObject.optString("department");
            this.askNum = jsonObject.optInt("askNum");
        } catch (JSONException e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }
}
