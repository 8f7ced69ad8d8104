/*
 * Parses one entry of an order list: its "productOrder" object becomes a fresh ProductOrderModel
 * and each element of its "orderItem" array becomes an OrderItemModel in orderItemModelList.
 */
package com.dalnotra.qob.network.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取产品订单列表中的项
 */
public class OrderListModel implements IParseFormJSON {
    public ProductOrderModel productOrderModel;
    public ArrayList<OrderItemModel> orderItemModelList = new ArrayList<>();


    @Override
    public boolean parseFromJSON(String objectString) {

        boolean b = true;
        try {
            JSONObject jsonObject = new JSONObject(objectString);

            // Replaced on each call, whereas orderItemModelList keeps growing.
            productOrderModel = new ProductOrderModel();
            JSONObject productOrderJSONObject = jsonObject.optJSONObject("productOrder");
            // Both "productOrder" and "orderItem" must be present: a missing one gives a null
            // dereference whose exception is not a JSONException, so it escapes this method to the
            // caller.
            productOrderModel.parseFromJSON(productOrderJSONObject.toString());

            JSONArray jsonArray = jsonObject.optJSONArray("orderItem");
            OrderItemModel orderItemModel;
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                orderItemModel = new OrderItemModel();
                orderItemModel.parseFromJSON(jsonArray.optJSONObject(i).toString());
                orderItemModelList.add(orderItemModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }
}
