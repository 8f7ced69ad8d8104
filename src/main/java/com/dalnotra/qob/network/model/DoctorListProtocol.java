/*
 * Builds one DoctorModel per element of the "doctor" array under "data" and appends them to list;
 * true means the loop finished without throwing.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取顾问列表
 */
public class DoctorListProtocol extends BaseProtocol implements Serializable {
    public ArrayList<DoctorModel> list = new ArrayList<>();

    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        try {
            JSONObject dataObj = obj.optJSONObject("data");
            JSONArray jsonArray = dataObj.optJSONArray("doctor");
            DoctorModel doctorModel;
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                doctorModel = new DoctorModel();
                // A non-object element makes optJSONObject return null and toString throw, ending
                // the loop with the earlier entries kept and a false result.
                doctorModel.parseFromJSON(jsonArray.optJSONObject(i).toString());
                list.add(doctorModel);
            }

            b = true;
        } catch (Exception e) {

        }
        return b;
    }
}
