/*
 * Holds one order record read from a JSON object string by parseFromJSON. ostatus is an int, and
 * every other value is kept as text.
 */
package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrderModel implements IParseFormJSON {

    /**
     * Read with optInt, so a missing or non-numeric status becomes 0 and looks the same as an
     * explicit 0.
     */
    public int    ostatus;//状态
    public String orderCode;
    public String updateTime;
    /**
     * Kept as a string; callers that need a number must parse it themselves.
     */
    public String totalAmount;
    public String address;
    public String userName;
    public String mobile;
    public String memo;
    public String ico;
    public String userId;
    public String consignee;
    public String expressNumber;

    @Override
    public boolean parseFromJSON(String json) {

        try {
            // Keys match the field names exactly. Only unparseable JSON text makes this return
            // false, and in that case every field keeps its earlier value.
            JSONObject jsonObject = new JSONObject(json);
            ostatus = jsonObject.optInt("ostatus");
            orderCode = jsonObject.optString("orderCode");
            totalAmount = jsonObject.optString("totalAmount");
            address = jsonObject.optString("address");
            userId = jsonObject.optString("userId");
            userName = jsonObject.optString("userName");
            mobile = jsonObject.optString("mobile");
            memo = jsonObject.optString("memo");
            ico = jsonObject.optString("ico");
            updateTime = jsonObject.optString("updateTime");
            consignee = jsonObject.optString("consignee");
            expressNumber = jsonObject.optString("expressNumber");
        } catch (JSONException e) {
            e.printStackTrace();

            return false;
        }


        return true;
    }
}
