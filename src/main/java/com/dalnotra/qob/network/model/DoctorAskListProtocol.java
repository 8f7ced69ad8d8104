/*
 * Turns the "askList" array inside a response's "data" object into DoctorAskModel entries appended
 * to list, returning true when the whole walk finishes without throwing.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 取医生咨询列表
 */
public class DoctorAskListProtocol extends BaseProtocol implements Serializable {
    public ArrayList<DoctorAskModel> list = new ArrayList<>();

    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        try {
            JSONObject dataObj = obj.optJSONObject("data");
            // A missing "data" or "askList" makes a later call throw, so the method returns false.
            JSONArray jsonArray = dataObj.optJSONArray("askList");
            DoctorAskModel askModel;
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                askModel = new DoctorAskModel();
                askModel.parseFromJSON(jsonArray.optJSONObject(i).toString());
                list.add(askModel);
            }

            b = true;
        } catch (Exception e) {

        }
        return b;
    }
}
