/*
 * One diary entry read from a JSON object string. It returns false only for invalid JSON, and it
 * is Serializable so it can be passed around whole.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaryModel implements IParseFormJSON ,Serializable {

    public String id;
    public String commentNum;// 评论数量
    public String content;//内容
    public int loveNum;//点赞数量
    public String pubDate;//发布时间
    public String image;//图片
    public String loveUser;//点赞人

    @Override
    public boolean parseFromJSON(String json) {
        try {
            JSONObject j = new JSONObject(json);
            id = j.optString("id");
            // commentNum is kept as text, whereas loveNum below is parsed as an int.
            commentNum = j.optString("commentNum");
            content = j.optString("content");
            // A missing or non-numeric loveNum gives 0. Numeric text such as "5" is converted.
            loveNum = j.optInt("loveNum");
            pubDate = j.optString("pubDate");
            image = j.optString("image");
            loveUser = j.optString("loveUser");

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
