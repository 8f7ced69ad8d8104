/*
 * Reads an order's details from the "data" object: the "productOrder" object fills
 * productOrderModel and each element of the "orderItem" array becomes an OrderItemModel in list.
 * Both parts are optional, so either may be missing without failing the parse.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderInfoProtocol extends BaseProtocol implements Serializable {
    private static final long serialVersionUID = -13353423107527533L;
    public ProductOrderModel productOrderModel = new ProductOrderModel();
    public ArrayList<OrderItemModel> list = new ArrayList<>();

    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        if (obj != null) {
            try {

                // A missing "data" makes the next line throw, giving false.
                JSONObject o = obj.optJSONObject("data");

                JSONObject productOrderObject = o.optJSONObject("productOrder");
                JSONArray orderItemArray = o.optJSONArray("orderItem");

                if (null != productOrderObject) {
                    productOrderModel.parseFromJSON(productOrderObject.toString());
                }
                if (null != orderItemArray) {
                    OrderItemModel orderItemModel;
                    for (int i = 0, len = orderItemArray.length(); i < len; i++) {
                        orderItemModel = new OrderItemModel();
                        // getJSONObject throws when an element is not an object, which ends the
                        // loop and makes the result false.
                        orderItemModel.parseFromJSON(orderItemArray.getJSONObject(i).toString());
                        list.add(orderItemModel);
                    }
                }

                b = true;
            } catch (Exception e) {

            }
        }
        return b;
    }
}
