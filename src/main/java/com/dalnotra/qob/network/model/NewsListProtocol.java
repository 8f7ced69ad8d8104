/*
 * Turns the "newsList" array under "data" into NewsModel entries appended to list, returning true
 * when every element was handled without an exception.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 取新闻列表
 */
public class NewsListProtocol extends BaseProtocol implements Serializable {
    public ArrayList<NewsModel> list = new ArrayList<>();

    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        try {
            JSONObject dataObj = obj.optJSONObject("data");
            // Absent "data" or "newsList" makes a later call throw, so false is returned and list
            // stays as it was.
            JSONArray jsonArray = dataObj.optJSONArray("newsList");
            NewsModel newsModel;
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                newsModel = new NewsModel();
                newsModel.parseFromJSON(jsonArray.optJSONObject(i).toString());
                list.add(newsModel);
            }

            b = true;
        } catch (Exception e) {

        }
        return b;
    }
}
