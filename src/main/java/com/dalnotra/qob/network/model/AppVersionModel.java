/*
 * Reads update details from a JSON string and sets hasNewVersion when the server's version number
 * is higher than CUR_VERSION.
 */
package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionModel implements IParseFormJSON
{
    /**
     * CUR_VERSION is static and not final, so every instance compares against the same value, and
     * that value can be changed at runtime.
     */
    public static int CUR_VERSION=8;
    public String content;//描述
    public String title;//标题
    public String url;//下载的url
    public int version;//版本号
    public boolean hasNewVersion;

    @Override
    public boolean parseFromJSON(String json)
    {
        try
        {
            JSONObject jsonObject=new JSONObject(json);
            content=jsonObject.optString("content");
            title=jsonObject.optString("title");
            url=jsonObject.optString("url");
            version=jsonObject.optInt("version");
            // With version 9 against 8, hasNewVersion becomes true. A missing version gives 0,
            // which does not set the flag. The flag is never reset here, so a reused instance
            // keeps a true value.
            if(version>CUR_VERSION)
            {
                hasNewVersion=true;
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
