/*
 * Turns the "data" → "diaryCommentList" array into DiaryCommentModel entries appended to list.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class DiaryCommentListProtocol extends BaseProtocol implements Serializable
{

    public ArrayList<DiaryCommentModel> list=new ArrayList<DiaryCommentModel>();

    @Override
    public boolean parseFromJSONProtocol(JSONObject jsonObj)
    {
        try
        {
            // A null jsonObj, a missing "data" or list, or a non-object element each returns
            // false. Comments already parsed stay in list, because list is not cleared.
            JSONObject data=jsonObj.optJSONObject("data");
            JSONArray as=data.optJSONArray("diaryCommentList");
            int len=as.length();
            for(int i=0;i<len;i++)
            {
                DiaryCommentModel model=new DiaryCommentModel();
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
