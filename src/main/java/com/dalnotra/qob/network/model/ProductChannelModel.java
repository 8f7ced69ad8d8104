/*
 * Holds one product channel entry, filled by parseFromJSON from a JSON object string whose keys
 * are named like the fields.
 */
package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductChannelModel implements IParseFormJSON {

    public String  id;
    public String  channelImage;
    public String  channelMemo;
    public String  channelName;
    public String  seq;
    public String status;


    @Override
    public boolean parseFromJSON(String json) {

        try {
            // Only malformed JSON text fails here and returns false. A missing key leaves its
            // field as an empty string, because optString defaults to that.
            JSONObject object = new JSONObject(json);
            id = object.optString("id");
            channelImage = object.optString("channelImage");
            channelMemo = object.optString("channelMemo");
            channelName = object.optString("channelName");
            // seq and status are kept as text, so a numeric value such as 2 is stored as "2".
            seq = object.optString("seq");
            status = object.optString("status");

        } catch (JSONException e) {
            e.printStackTrace();

            return false;
        }


        return true;
    }
}
