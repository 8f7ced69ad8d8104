/*
 * Parses a reply carrying product comments. The "commentList" array under "data" becomes
 * ProductCommentModel entries in list, and "commentSize" goes into count.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCommentListProtocol extends BaseProtocol implements Serializable {

    public ArrayList<ProductCommentModel> list = new ArrayList<ProductCommentModel>();
    /**
     * Read from the server, not taken from list.size(), so it need not equal the number of parsed
     * entries.
     */
    public int                            count=0;

    public boolean parseFromJSONProtocol(JSONObject result) {

        try {
            JSONObject jsonObject = result.optJSONObject("data");
            JSONArray jsonArray = jsonObject.optJSONArray("commentList");
            // count is set before the array is used, so a reply with "commentSize" but no
            // "commentList" still updates count before the null array throws and false is
            // returned.
            count = jsonObject.optInt("commentSize");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                ProductCommentModel model = new ProductCommentModel();
                model.parseFromJSON(jsonArray.optJSONObject(i).toString());
                list.add(model);

            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
