/*
 * One activity in a list, read from a JSON object string. It returns false only when the text is
 * not a valid JSON object.
 */
package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityModel implements IParseFormJSON
{
    public String id;
    public String name;
    public int num;
    public String picture;
    public String status;
    public String time;//活动日期

    public boolean isRegistration;

    /**
     * The code comments label these as the status codes for not started, started and ended. status
     * keeps the raw activityStatus text.
     */
    public static final String NO_START="0";//未开始
    public static final String START="1";//开始
    public static final String END="2";//结束

    @Override
    public boolean parseFromJSON(String json)
    {
        try
        {
            JSONObject j=new JSONObject(json);
            id=j.optString("id");
            name=j.optString("activityName");
            // optInt gives 0 for a missing or non-numeric value and converts numeric text such as
            // "12".
            num=j.optInt("activityNum");
            picture=j.optString("activityPic");
            status=j.optString("activityStatus");
            time=j.optString("timeStr");
            // As with the detail model, only the text "1" counts as registered.
            isRegistration = j.optString("isRegistration").equals("1");
            return true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
