/*
 * Collects the "newsChannel" array under "data" into InformationChannelModel entries, appending
 * one per element to list and returning true only when every element was visited without an
 * exception.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取资讯频道 列表
 */
public class InformationChannelListProtocol extends BaseProtocol implements Serializable {
    public ArrayList<InformationChannelModel> list = new ArrayList<>();

    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        try {
            JSONObject dataObj = obj.optJSONObject("data");
            // The array is read from the "newsChannel" key; if that key is missing, the loop
            // throws and the method returns false.
            JSONArray jsonArray = dataObj.optJSONArray("newsChannel");
            InformationChannelModel channelModel;
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                channelModel = new InformationChannelModel();
                channelModel.parseFromJSON(jsonArray.optJSONObject(i).toString());
                list.add(channelModel);
            }

            b = true;
        } catch (Exception e) {

        }
        return b;
    }
}
