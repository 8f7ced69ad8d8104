/*
 * Holds one product comment, filled by parseFromJSON from a JSON object string; it is Serializable
 * along with its String fields.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCommentModel implements IParseFormJSON, Serializable {

    public String  id;
    public String  productClass;
    public String  userName;
    public String  content;
    public String  pubDate;

    @Override
    public boolean parseFromJSON(String json) {

        try {
            // Only unparseable JSON text returns false; a missing key yields an empty string for
            // that field.
            JSONObject object = new JSONObject(json);
            id = object.optString("id");
            productClass = object.optString("productClass");
            userName = object.optString("userName");
            content = object.optString("content");
            // pubDate stays the raw text sent by the server; no date parsing happens here.
            pubDate = object.optString("pubDate");

        } catch (JSONException e) {
            e.printStackTrace();

            return false;
        }


        return true;
    }
}
