/*
 * Holds one information channel's id, name, memo and picture, copied by parseFromJSON from
 * matching keys of a JSON object string.
 */
package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取资讯频道-informationChannelModel
 */
public class InformationChannelModel implements IParseFormJSON {

    public String id;
    public String informationName;
    public String informationMemo;
    public String informationPic;


    @Override
    public boolean parseFromJSON(String objectString) {
        boolean b = true;
        try {
            // Only an unparseable string fails; absent keys just become empty strings, so a true
            // result does not mean the fields are filled.
            JSONObject jsonObject = new JSONObject(objectString);
            this.id = jsonObject.optString("id");
            this.informationName = jsonObject.optString("informationName");
            this.informationMemo = jsonObject.optString("informationMemo");
            this.informationPic = jsonObject.optString("informationPic");

        } catch (JSONException e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }
}
