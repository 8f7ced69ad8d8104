/*
 * Fills one NewsModel from the "newsInfo" object under "data"; a null response or missing "data"
 * yields false, while a missing "newsInfo" still yields true with the model left unfilled.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 取Newsinfo
 */
public class NewsInfoProtocol extends BaseProtocol implements Serializable {
    private static final long serialVersionUID = -13353423107527533L;
    public NewsModel newsModel = new NewsModel();

    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        if (obj != null) {
            try {
                JSONObject o = obj.optJSONObject("data");
                if (o.optJSONObject("newsInfo") != null) {
                    newsModel.parseFromJSON(o.optJSONObject("newsInfo").toString());
                }
                b = true;
            } catch (Exception e) {

            }
        }
        return b;
    }
}
