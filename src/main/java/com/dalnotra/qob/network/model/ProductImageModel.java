/*
 * Holds one product image entry, its id and imageUrl, read from a JSON object string.
 * ProductInfoProtocol builds one per element of its "images" array.
 */
package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductImageModel implements IParseFormJSON {

    public String id;
    public String imageUrl;


    @Override
    public boolean parseFromJSON(String json) {

        try {
            // Bad JSON text returns false; missing keys give empty strings.
            JSONObject object = new JSONObject(json);
            id = object.optString("id");
            imageUrl = object.optString("imageUrl");

        } catch (JSONException e) {
            e.printStackTrace();

            return false;
        }


        return true;
    }
}
