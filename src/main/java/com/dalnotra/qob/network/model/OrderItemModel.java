/*
 * Holds one order line's fields, all kept as strings, including amount, money and productPrice,
 * filled by parseFromJSON from a JSON object string.
 */
package com.dalnotra.qob.network.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取产品订单
 */
public class OrderItemModel implements IParseFormJSON {

    public String id;
    public String amount;
    public String money;
    public String productId;
    public String productPrice;
    public String productName;
    public String imageUrl;


    @Override
    public boolean parseFromJSON(String objectString) {
        boolean b = true;
        try {
            JSONObject jsonObject = new JSONObject(objectString);
            this.id = jsonObject.optString("id");
            // Values such as amount and money are kept as strings, so optString turns a number
            // into its text form and a missing key into an empty string.
            this.amount = jsonObject.optString("amount");
            this.money = jsonObject.optString("money");
            this.productId = jsonObject.optString("productId");
            this.productPrice = jsonObject.optString("productPrice");
            this.productName = jsonObject.optString("productName");
            this.imageUrl = jsonObject.optString("imageUrl");

        } catch (JSONException e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }

}
