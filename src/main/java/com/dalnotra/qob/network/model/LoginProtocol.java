/*
 * Reads a login response's "data" object: it stores tokenId, fills userInfoModel from an optional
 * "userInfo" object, and marks whether a "baby" key was present. Callers can then check
 * hasUserInfo and hasBabyInfo; both stay false when their keys are absent.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginProtocol extends BaseProtocol implements Serializable {
    private static final long serialVersionUID = -13353423107527533L;

    public String tokenId;
    public UserInfoModel userInfoModel = new UserInfoModel();
    public boolean hasUserInfo;
    public boolean hasBabyInfo;

    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        if (obj != null) {
            try {

                JSONObject o = obj.optJSONObject("data");
                tokenId = o.optString("tokenId");

                // 有userInfo时，hasUserInfo取决于userInfoModel.isOk()
                if (o.has("userInfo")) {
                    userInfoModel.parseFromJSON(o.optJSONObject("userInfo").toString());
                    hasUserInfo = userInfoModel.isOk();
                }

                // Only the key's presence matters; the baby data itself is not read here.
                if (o.has("baby")) {
                    hasBabyInfo = true;
                }

                b = true;
            } catch (Exception e) {

            }
        }
        return b;
    }
}
