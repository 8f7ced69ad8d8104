/*
 * One cart line, with an amount, a cartId, a locally held selection flag, and a ProductModel built
 * from the same JSON.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CartModel implements IParseFormJSON,Serializable {
    public ProductModel productModel;
    public int amount;

    public String cartId;

    /**
     * select is not read from JSON. It stays false until setSelect is called.
     */
    private boolean select;

    @Override
    public boolean parseFromJSON(String json) {
        try {
            JSONObject j = new JSONObject(json);
            amount = j.optInt("amount");
            cartId = j.optString("cartId");
            productModel = new ProductModel();
            // The whole cart JSON is passed to ProductModel, so product fields sit at the same
            // level as amount and cartId. Its result is ignored.
            productModel.parseFromJSON(json);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * For amount 3 and price 2.5 this returns 7.5. It throws if parseFromJSON has not yet created
     * productModel.
     */
    public double countPrice() {
        return amount * productModel.getPrice();
    }
}
