/*
 * Fills a single InformationModel from the "informationInfo" object under "data", skipping the
 * fill when that object is absent.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 取informationInfo
 */
public class InformationInfoProtocol extends BaseProtocol implements Serializable {
    private static final long serialVersionUID = -13353423107527533L;
    public InformationModel informationModel = new InformationModel();

    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        if (obj != null) {
            try {
                JSONObject o = obj.optJSONObject("data");
                if (o.optJSONObject("informationInfo") != null) {
                    informationModel.parseFromJSON(o.optJSONObject("informationInfo").toString());
                }
                // True is reached even when "informationInfo" is missing, leaving the model's
                // fields null; only a missing "data" or a null response gives false.
                b = true;
            } catch (Exception e) {

            }
        }
        return b;
    }
}
