/*
 * Turns the "userPhotoList" array under "data" into PhotoModel entries appended to list, returning
 * true once every element has been parsed without an exception.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取Photo列表
 */
public class PhotoListProtocol extends BaseProtocol implements Serializable {
    public ArrayList<PhotoModel> list = new ArrayList<>();

    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        try {
            JSONObject dataObj = obj.optJSONObject("data");
            JSONArray jsonArray = dataObj.optJSONArray("userPhotoList");
            PhotoModel photoModel;
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                photoModel = new PhotoModel();
                // Each element is turned back into text and reparsed by the model; a non-object
                // element throws at toString instead.
                photoModel.parseFromJSON(jsonArray.optJSONObject(i).toString());
                list.add(photoModel);
            }

            b = true;
        } catch (Exception e) {

        }
        return b;
    }
}
