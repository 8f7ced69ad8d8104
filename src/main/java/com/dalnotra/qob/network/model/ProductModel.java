/*
 * Holds one product as read from a JSON object string by parseFromJSON, and is used both for list
 * entries and for product details. Most values stay text. leftCount and isLove are typed, and
 * getPrice converts the stored price text on each call.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductModel implements IParseFormJSON, Serializable {

    public String  id;
    public String  imageUrl;
    public String  productName;
    public String  productPrice;
    public String  soldAccount;
    public String  productInfo;
    public String  productMemo;
    /**
     * Read from the "leftAccount" key; a missing or non-numeric value gives 0.
     */
    public int     leftCount;
    /**
     * Read from the lowercase "islove" key; anything other than a boolean or "true"/"false" text
     * yields false.
     */
    public boolean isLove;
    public String  commentCount;//商品评论数量

    /**
     * Parses productPrice on every call, so "12.50" gives 12.5. An empty price from a missing key
     * throws NumberFormatException, and a call before parseFromJSON throws NullPointerException.
     */
    public double getPrice(){
        return Double.parseDouble(productPrice);
    }

    @Override
    public boolean parseFromJSON(String json) {

        try {
            JSONObject object = new JSONObject(json);
            id = object.optString("id");
            imageUrl = object.optString("imageUrl");
            productName = object.optString("productName");
            productPrice = object.optString("productPrice");
            soldAccount = object.optString("soldAccount");
            productInfo = object.optString("productInfo");
            productMemo = object.optString("productMemo");
            leftCount = object.optInt("leftAccount");
            isLove = object.optBoolean("islove");
            // The count comes from the "commentAccount" key, not "commentCount".
            commentCount = object.optString("commentAccount");

        } catch (JSONException e) {
            e.printStackTrace();

            return false;
        }


        return true;
    }


}
