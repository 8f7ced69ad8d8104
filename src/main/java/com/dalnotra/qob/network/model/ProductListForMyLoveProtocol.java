/*
 * Parses a reply listing products, reading each element of the "product" array under "data" into a
 * ProductModel in list. The parsing matches ProductListProtocol key for key.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListForMyLoveProtocol extends BaseProtocol implements Serializable {

    /**
     * Grows across calls; parsing again on the same instance appends rather than replaces.
     */
    public ArrayList<ProductModel> list = new ArrayList<ProductModel>();

    public boolean parseFromJSONProtocol(JSONObject result) {

        try {
            JSONObject jsonObject = result.optJSONObject("data");
            // Here "product" is an array, unlike ProductInfoProtocol, where the same key holds a
            // single object.
            JSONArray jsonArray = jsonObject.optJSONArray("product");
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
