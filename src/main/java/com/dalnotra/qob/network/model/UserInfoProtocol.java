/*
 * Parses a user reply whose "data" may hold a "userInfo" object and a "baby" object, and passes
 * each as a string to userInfoMode and babyModel. Both models exist from construction, so a
 * missing section leaves its model unfilled rather than null.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfoProtocol extends BaseProtocol implements Serializable {

    private static final long serialVersionUID = -13353423107527533L;

    public String       tokenId;
    public UserInfoModel userInfoMode = new UserInfoModel();
    public BabyModel babyModel  = new BabyModel();

    public boolean parseFromJSONProtocol(JSONObject result) {

        // A null reply, or one without "data", returns false.
        if (result != null) {
            try {
                JSONObject jsonObject = result.optJSONObject("data");
                // Each section is optional, and the results of the nested parseFromJSON calls are
                // not checked. This therefore returns true whenever "data" exists, even if it
                // holds neither section.
                if(jsonObject.optJSONObject("userInfo")!=null){
                    userInfoMode.parseFromJSON(jsonObject.optJSONObject("userInfo").toString());
                }
                if(jsonObject.optJSONObject("baby")!=null){
                    babyModel.parseFromJSON(jsonObject.optJSONObject("baby").toString());
                }

            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }
}
