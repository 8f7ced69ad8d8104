/*
 * Holds one user photo's id, photo, owner id, title and publish date, copied by parseFromJSON from
 * a JSON object string; EmptyPhotoModel extends it.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo
 */
public class PhotoModel implements IParseFormJSON, Serializable {

    public String id;
    public String photo;
    public String userId;
    public String title;
    public String pubDate;



    @Override
    public boolean parseFromJSON(String objectString) {
        boolean b = true;
        try {
            // Parsing fails, with a printed stack trace and false, only when the string is not a
            // JSON object; absent keys give empty strings.
            JSONObject jsonObject = new JSONObject(objectString);
            this.id = jsonObject.optString("id");
            this.title = jsonObject.optString("title");
            this.photo = jsonObject.optString("photo");
            this.pubDate = jsonObject.optString("pubDate");
            this.userId = jsonObject.optString("userId");


        } catch (JSONException e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }
}
