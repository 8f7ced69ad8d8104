/*
 * Accepts any non-null response as parsed: it reads "data" but keeps nothing, so the result is
 * false only for a null argument.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 什么事都不做
 */
public class NormalProtocol extends BaseProtocol implements Serializable {
    private static final long serialVersionUID = -13353423107527533L;

    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        if (obj != null) {
            try {
                obj.optJSONObject("data");

                b = true;
            } catch (Exception e) {

            }
        }
        return b;
    }
}
