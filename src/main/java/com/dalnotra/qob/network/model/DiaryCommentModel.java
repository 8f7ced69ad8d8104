/*
 * One diary comment read from a JSON object string. It returns false only when the text is not
 * valid JSON.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaryCommentModel implements IParseFormJSON, Serializable {
    public String id;
    public String comment;
    public String userName;
    @Override
    public boolean parseFromJSON(String json)
    {
        try
        {
            // Missing keys give empty strings, not null.
            JSONObject j=new JSONObject(json);
            id=j.optString("id");
            comment=j.optString("comment");
            userName=j.optString("userName");
            return true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
