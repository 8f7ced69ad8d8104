/*
 * Parses a product list reply into list: each element of the "product" array under "data" becomes
 * a ProductModel.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListProtocol  extends BaseProtocol implements Serializable {

    public ArrayList<ProductModel> list = new ArrayList<ProductModel>();

    public boolean parseFromJSONProtocol(JSONObject result) {

        try {
            JSONObject jsonObject = result.optJSONObject("data");
            JSONArray jsonArray = jsonObject.optJSONArray("product");
            // A missing "data" or "product" array, or a null element, raises a
            // NullPointerException that is caught below as false. Entries added before the failure
            // stay in list.
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                ProductModel productModel = new ProductModel();
                productModel.parseFromJSON(jsonArray.optJSONObject(i).toString());
                list.add(productModel);

            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
