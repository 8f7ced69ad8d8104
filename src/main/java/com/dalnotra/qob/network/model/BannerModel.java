package com.dalnotra.qob.network.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A banner entry with an image, a key, and an optional "params" object whose entries are copied
 * into hashMap as strings.
 */
public class BannerModel implements IParseFormJSON
{
    public HashMap<String,String> hashMap=new HashMap<String, String>();
    public String image;
    public String key;
    @Override
    public boolean parseFromJSON(String json)
    {
        try
        {
            JSONObject j=new JSONObject(json);
            key=j.optString("key");
            image=j.optString("image");
            // params is optional. If it is present but not an object, getJSONObject throws and the
            // method returns false.
            if(j.has("params")){
                JSONObject param = j.getJSONObject("params");
                Iterator<String> iterator = param.keys();
                while(iterator.hasNext()){
                    // This local key shadows the key field. The field keeps the banner's "key"
                    // value.
                    String key = iterator.next();
                    String value = param.optString(key);
                    // optString turns non-string values into text. hashMap is not cleared, so
                    // parsing again on the same instance adds to it.
                    hashMap.put(key,value);
                }
            }

            return true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
