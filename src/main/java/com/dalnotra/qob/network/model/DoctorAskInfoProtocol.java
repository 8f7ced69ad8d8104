/*
 * Reads one ask record from the "askInfo" object inside a response's "data" object, copying each
 * field as a string, then turns an optional "imageList" array in "data" into
 * ImageItemForWenZhenModel entries. parseFromJSONProtocol returns true only if every step ran
 * without throwing.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 取医生咨询
 */
public class DoctorAskInfoProtocol extends BaseProtocol implements Serializable {
    //askInfo
    public String id;
    public String answer;
    public String title;
    public String image;
    public String content;
    public String doctorName;
    public String hospital;
    public String ico;
    public String pubDate;

    public ArrayList<ImageItemForWenZhenModel> imageList = new ArrayList<>();

    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        try {
            // A missing "data" or "askInfo" makes optJSONObject return null, so the next call
            // throws and the method returns false.
            JSONObject dataObj = obj.optJSONObject("data");
            JSONObject askInfoObj = dataObj.optJSONObject("askInfo");
            // optString yields an empty string for an absent key.
            id = askInfoObj.optString("id");
            answer = askInfoObj.optString("answer");
            title = askInfoObj.optString("title");
            image = askInfoObj.optString("image");
            content = askInfoObj.optString("content");
            doctorName = askInfoObj.optString("doctorName");
            hospital = askInfoObj.optString("hospital");
            ico = askInfoObj.optString("ico");
            pubDate = askInfoObj.optString("pubDate");

            if (dataObj.has("imageList")) {
                JSONArray jsonArray = dataObj.optJSONArray("imageList");
                ImageItemForWenZhenModel item;
                for (int i = 0; i < jsonArray.length(); i++) {
                    item = new ImageItemForWenZhenModel();
                    // Each entry's string form is parsed again; an entry that does not parse still
                    // adds an item with null fields.
                    item.parseFromJSON(jsonArray.optString(i));
                    imageList.add(item);
                }
            }

            b = true;
        } catch (Exception e) {

        }
        return b;
    }
}
