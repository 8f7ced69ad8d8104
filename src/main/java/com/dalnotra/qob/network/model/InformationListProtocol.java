/*
 * Reads the "informationList" array under "data" into InformationModel entries appended to list in
 * array order; true means no step threw.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 取资讯列表
 */
public class InformationListProtocol extends BaseProtocol implements Serializable {
    public ArrayList<InformationModel> list = new ArrayList<>();

    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        try {
            JSONObject dataObj = obj.optJSONObject("data");
            JSONArray jsonArray = dataObj.optJSONArray("informationList");
            InformationModel informationModel;
            // len is taken once before the loop; an element that is not an object makes toString
            // on null throw, so earlier items stay in list but the result is false.
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                informationModel = new InformationModel();
                informationModel.parseFromJSON(jsonArray.optJSONObject(i).toString());
                list.add(informationModel);
            }

            b = true;
        } catch (Exception e) {

        }
        return b;
    }
}
