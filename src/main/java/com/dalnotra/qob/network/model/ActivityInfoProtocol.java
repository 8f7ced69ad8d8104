/*
 * Copies the "data" → "activityInfo" object of a response into activityInfoModel.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class ActivityInfoProtocol extends BaseProtocol implements Serializable {
    private static final long serialVersionUID = -13353423107527533L;

    public ActivityInfoModel activityInfoModel = new ActivityInfoModel();

    @Override
    public boolean parseFromJSONProtocol(JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                JSONObject data = jsonObj.optJSONObject("data");
                // A missing activityInfo still returns true and leaves the model at its defaults.
                // A missing "data" throws on data, the exception is swallowed, and false is
                // returned. The nested parse result is ignored.
                if (data.optJSONObject("activityInfo") != null) {
                    activityInfoModel.parseFromJSON(data.optJSONObject("activityInfo").toString());
                }
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
}
