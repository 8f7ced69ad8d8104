/*
 * Holds one news item's id, title, content, publish date and image, each read with optString by
 * parseFromJSON from a JSON object string.
 */
package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取新闻信息，newsModel
 */
public class NewsModel implements IParseFormJSON {

    public String id;
    public String title;
    public String content;
    public String pubDate;
    public String image;


    @Override
    public boolean parseFromJSON(String objectString) {
        boolean b = true;
        try {
            // An invalid string throws before any field is set, so a false result leaves earlier
            // values untouched.
            JSONObject jsonObject = new JSONObject(objectString);
            this.id = jsonObject.optString("id");
            this.title = jsonObject.optString("title");
            this.content = jsonObject.optString("content");
            this.pubDate = jsonObject.optString("pubDate");
            this.image = jsonObject.optString("image");

        } catch (JSONException e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }
}
