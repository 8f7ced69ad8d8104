/*
 * Reads one photo and its comments from "data": "userPhoto" fills photoModel and each element of
 * "photoComment" becomes a PhotoCommentModel in list.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据Photo ID 获取Photo评论
 */
public class PhotoCommentListProtocol extends BaseProtocol implements Serializable {
    public ArrayList<PhotoCommentModel> list = new ArrayList<>();

    public PhotoModel photoModel = new PhotoModel();

    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        try {
            JSONObject dataObj = obj.optJSONObject("data");
            // The array is fetched first but used after the photo is parsed, so a missing
            // "userPhoto" throws before any comment is added.
            JSONArray jsonArray = dataObj.optJSONArray("photoComment");

            JSONObject jsonObject = dataObj.optJSONObject("userPhoto");
            photoModel.parseFromJSON(jsonObject.toString());

            PhotoCommentModel model;
            // A missing "photoComment" is only noticed here, after photoModel is already filled,
            // and still gives false.
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                model = new PhotoCommentModel();
                model.parseFromJSON(jsonArray.optJSONObject(i).toString());
                list.add(model);

            }


            b = true;
        } catch (Exception e) {

        }
        return b;
    }

}
