/*
 * One question-and-answer record read from a JSON object string. It returns false only for invalid
 * JSON.
 */
package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AskModel implements IParseFormJSON {
    public int id;
    //记录id
    public String answer;
    public String content;
    //建议内容

    @Override
    public boolean parseFromJSON(String json) {
        try {
            JSONObject j = new JSONObject(json);
            // A missing or non-numeric id gives 0.
            id = j.optInt("id");
            answer = j.optString("answer");
            content = j.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
