/*
 * Builds one OrderListModel per element of the "productOrderList" array under "data", each holding
 * an order header and its items. A response with no "data" key counts as success with an empty
 * list.
 */
package com.dalnotra.qob.network.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取产品订单列表
 */
public class OrderListProtocol extends BaseProtocol implements Serializable {
    private static final long serialVersionUID = -13353423107527533L;
    public ArrayList<OrderListModel> orderListModelArrayList = new ArrayList<>();


    @Override
    public boolean parseFromJSONProtocol(JSONObject obj) {
        boolean b = false;
        if (obj != null) {
            try {

                if (obj.has("data")) {
                    // If "data" exists but lacks "productOrderList", the loop throws and false is
                    // returned; an exception escaping OrderListModel.parseFromJSON is caught here
                    // too.
                    JSONArray jsonArray = obj.optJSONObject("data").optJSONArray("productOrderList");
                    OrderListModel model;
                    for (int i = 0, len = jsonArray.length(); i < len; i++) {
                        model = new OrderListModel();
                        model.parseFromJSON(jsonArray.optJSONObject(i).toString());
                        orderListModelArrayList.add(model);
                    }
                }

                b = true;
            } catch (Exception e) {

            }
        }
        return b;
    }
}
