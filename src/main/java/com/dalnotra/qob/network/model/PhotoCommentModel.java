/*
 * Holds one comment on a photo with its id, text and the commenting user's id and name, filled by
 * parseFromJSON from a JSON object string.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PhotoComment
 */
public class PhotoCommentModel implements IParseFormJSON, Serializable {

    public String id;
    public String comment;
    public String userId;
    public String userName;


    @Override
    public boolean parseFromJSON(String objectString) {
        boolean b = true;
        try {
            // A string that is not a JSON object prints its stack trace and returns false; missing
            // keys become empty strings.
            JSONObject jsonObject = new JSONObject(objectString);
            this.id = jsonObject.optString("id");
            this.comment = jsonObject.optString("comment");
            this.userId = jsonObject.optString("userId");
            this.userName = jsonObject.optString("userName");

        } catch (JSONException e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }
}
