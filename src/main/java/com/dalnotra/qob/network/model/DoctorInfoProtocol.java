/*
 * Reads a response's "data" object into one DoctorModel from "doctor" and a list of AskModel
 * entries from "askList". The doctor step is skipped when "doctor" is absent, while a missing
 * "askList" makes the loop throw, so the method returns false even though the doctor model may
 * already hold data.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取顾问描述
 */
public class DoctorInfoProtocol extends BaseProtocol implements Serializable {
    private static final long serialVersionUID = -13353423107527533L;
    public DoctorModel doctorModel = new DoctorModel();
    public ArrayList<AskModel> list = new ArrayList<>();

    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        // A null response returns false without entering the try.
        if (obj != null) {
            try {
                JSONObject o = obj.optJSONObject("data");

                if (o.optJSONObject("doctor") != null) {
                    doctorModel.parseFromJSON(o.optJSONObject("doctor").toString());
                }


                //获取顾问的咨询列表
                JSONArray jsonArray = o.optJSONArray("askList");
                AskModel askModel;
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    askModel = new AskModel();
                    askModel.parseFromJSON(jsonArray.optJSONObject(i).toString());
                    list.add(askModel);
                }

                b = true;
            } catch (Exception e) {

            }
        }
        return b;
    }
}
