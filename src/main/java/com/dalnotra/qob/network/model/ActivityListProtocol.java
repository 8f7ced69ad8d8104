/*
 * Turns the "data" → "list" array of a response into ActivityModel entries appended to list.
 */
package com.dalnotra.qob.network.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityListProtocol extends BaseProtocol
{

    public ArrayList<ActivityModel> list=new ArrayList<ActivityModel>();

    @Override
    public boolean parseFromJSONProtocol(JSONObject jsonObj)
    {
        try
        {
            // A null jsonObj, a missing "data" or "list", or a non-object element each throws and
            // returns false. Entries parsed before the failure stay in list.
            JSONObject data=jsonObj.optJSONObject("data");
            JSONArray as=data.optJSONArray("list");
            int len=as.length();
            for(int i=0;i<len;i++)
            {
                ActivityModel model=new ActivityModel();
                model.parseFromJSON(as.optJSONObject(i).toString());
                list.add(model);
            }
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
