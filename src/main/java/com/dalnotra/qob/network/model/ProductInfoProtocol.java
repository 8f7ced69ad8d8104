/*
 * Parses a product detail reply. From "data" it builds a ProductImageModel for each element of
 * "images" into imageUrls, then fills productModel from the "product" object. Both fields are
 * created with the instance, so callers see an empty list and an unfilled model when parsing fails
 * early.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfoProtocol  extends BaseProtocol implements Serializable {

    public ArrayList<ProductImageModel> imageUrls = new ArrayList<ProductImageModel>();
    public ProductModel productModel = new ProductModel();

    public boolean parseFromJSONProtocol(JSONObject result) {

        try {
            JSONObject jsonObject = result.optJSONObject("data");
            // The images array is required: if it is missing, length() throws and false is
            // returned even when "product" is present, because the product is parsed only after
            // the loop.
            JSONArray jsonArray = jsonObject.optJSONArray("images");
            JSONObject productObject = jsonObject.optJSONObject("product");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                ProductImageModel productImageModel = new ProductImageModel();
                productImageModel.parseFromJSON(jsonArray.optJSONObject(i).toString());
                imageUrls.add(productImageModel);
            }
            // A missing "product" is tolerated; productModel then keeps the null and zero field
            // values of a new ProductModel.
            if(productObject!=null){
                productModel.parseFromJSON(productObject.toString());
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
