/*
 * Holds one information item's id, title, content, picture and publish date, all read as strings
 * by parseFromJSON.
 */
package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取咨询信息--informationModel
 */
public class InformationModel implements IParseFormJSON {

    public String id;
    public String title;
    public String content;
    public String pic;

    public String pubDate;

    @Override
    public boolean parseFromJSON(String objectString) {
        boolean b = true;
        try {
            // Only a string that is not a JSON object fails, printing the stack trace and
            // returning false; missing keys become empty strings.
            JSONObject jsonObject = new JSONObject(objectString);
            this.id = jsonObject.optString("id");
            this.title = jsonObject.optString("title");
            this.content = jsonObject.optString("content");
            this.pic = jsonObject.optString("pic");
            this.pubDate = jsonObject.optString("pubDate");

        } catch (JSONException e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }
}
