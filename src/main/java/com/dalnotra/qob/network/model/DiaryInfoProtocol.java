/*
 * Reads the single "data" → "diaryInfo" object into diaryModel.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONObject;

public class DiaryInfoProtocol extends BaseProtocol implements Serializable
{

    public DiaryModel diaryModel = new DiaryModel();

    @Override
    public boolean parseFromJSONProtocol(JSONObject jsonObj) {
        try {
            JSONObject data = jsonObj.optJSONObject("data");
            JSONObject d = data.optJSONObject("diaryInfo");
            // A missing "data" or "diaryInfo" throws and returns false. The nested parse result is
            // ignored.
            diaryModel.parseFromJSON(d.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
