/*
 * Turns the "data" → "diaryList" array into DiaryModel entries appended to list.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class DiaryListProtocol extends BaseProtocol implements Serializable {

    public ArrayList<DiaryModel> list = new ArrayList<DiaryModel>();

    @Override
    public boolean parseFromJSONProtocol(JSONObject jsonObj) {
        try {
            // A null jsonObj, a missing "data" or "diaryList", or a non-object element each
            // returns false. Entries parsed before the failure remain in list.
            JSONObject data = jsonObj.optJSONObject("data");
            JSONArray as = data.optJSONArray("diaryList");
            int len = as.length();
            for (int i = 0; i < len; i++) {
                DiaryModel model = new DiaryModel();
                model.parseFromJSON(as.optJSONObject(i).toString());
                list.add(model);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
