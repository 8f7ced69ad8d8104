package com.dalnotra.qob.server;

import com.dalnotra.qob.server.ApiServer.Api;
import com.dalnotra.qob.server.ApiServer.ApiError;
import com.dalnotra.qob.server.ApiServer.Req;
import com.dalnotra.qob.server.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.dalnotra.qob.server.ApiServer.find;
import static com.dalnotra.qob.server.ApiServer.has;
import static com.dalnotra.qob.server.ApiServer.now;
import static com.dalnotra.qob.server.ApiServer.o;
import static com.dalnotra.qob.server.ApiServer.out;
import static com.dalnotra.qob.server.ApiServer.page;

/**
 * Stands in for the backend's shop: channels, products and their search, favourites, cart, orders
 * and their states, the payment order strings (signed with a stand-in key, nothing reaches a payment
 * service), payment marks and product comments.
 * Order states (ostatus): 1 unpaid (payOrderList), 2 paid and waiting for the buyer's comments
 * (assessOrderList), 3 done: every item commented (completeOrderList), 4 cancelled (cancelOrderList);
 * payAllOrderList lists every state. Orders are kept newest first.
 */
class ShopApi {

    static final int ALL = 0, UNPAID = 1, TO_ASSESS = 2, DONE = 3, CANCELLED = 4;

    static void register(Map<String, Api> m) {
        m.put("api.product.productChannelList", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : r.store.productChannels) {
                a.put(c);
            }
            return o("productChannelList", a);
        });
        m.put("api.product.list", r -> {
            String channel = r.s("productChannel");
            boolean all = channel.isEmpty() || "null".equals(channel);
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject p : r.store.products) {
                if ((all || p.optString("_channel").equals(channel)) && has(p.optString("productName"), r.s("key"))) {
                    l.add(p);
                }
            }
            return o("product", page(r, l, "pageSize", p -> product(r, p)));
        });
        m.put("api.product.productLoveList", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (String id : r.user().loves) {
                JSONObject p = find(r.store.products, id, "商品不存在");
                if (has(p.optString("productName"), r.s("key"))) {
                    l.add(p);
                }
            }
            return o("product", page(r, l, "pageSize", p -> product(r, p)));
        });
        m.put("api.product.addProductLove", r -> {
            User u = r.user();
            String id = find(r.store.products, r.s("productId"), "商品不存在").optString("id");
            if (u.loves.contains(id)) {
                throw new ApiError("已经收藏过该商品");
            }
            u.loves.add(0, id);
            return null;
        });
        m.put("api.product.delProductLove", r -> {
            if (!r.user().loves.remove(r.s("productId"))) {
                throw new ApiError("该商品未收藏");
            }
            return null;
        });
        m.put("api.product.info", r -> {
            JSONObject p = find(r.store.products, r.s("productId"), "商品不存在");
            JSONArray images = new JSONArray(), urls = p.getJSONArray("_images");
            for (int i = 0; i < urls.length(); i++) {
                images.put(o("id", p.optString("id") + "_" + (i + 1), "imageUrl", urls.getString(i)));
            }
            return o("images", images, "product", product(r, p));
        });
        m.put("api.product.commentList", r -> {
            List<JSONObject> l = comments(r.store, r.s("productId"));
            return o("commentSize", l.size(), "commentList", page(r, l, "pageSize", ApiServer::out));
        });
        m.put("api.product.addComment", r -> {
            User u = r.user();
            JSONObject order = order(r, u);
            int state = order.getInt("ostatus");
            if (state == UNPAID || state == CANCELLED) {
                throw new ApiError("该订单还不能评价");
            }
            JSONObject item = null;
            JSONArray items = order.getJSONArray("_items");
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).optString("productId").equals(r.s("productId"))) {
                    item = items.getJSONObject(i);
                }
            }
            if (item == null) {
                throw new ApiError("该订单中没有这件商品");
            }
            if (item.optBoolean("_commented")) {
                throw new ApiError("该商品已经评价过了");
            }
            int stars = r.i("productClass", 0);
            if (stars < 1 || stars > 5 || r.s("content").isEmpty()) {
                throw new ApiError("请填写评分和评价内容");
            }
            item.put("_commented", true);
            r.store.productComments.add(0, o("id", r.store.nextId(), "_product", r.s("productId"),
                    "productClass", String.valueOf(stars), "userName", u.name(), "content", r.s("content"), "pubDate", now()));
            boolean all = true;
            for (int i = 0; i < items.length(); i++) {
                all &= items.getJSONObject(i).optBoolean("_commented");
            }
            if (all) {
                order.put("ostatus", DONE).put("updateTime", now());
            }
            return null;
        });
        m.put("api.product.addShoppingCart", r -> {
            User u = r.user();
            JSONObject p = find(r.store.products, r.s("productId"), "商品不存在");
            String id = p.optString("id");
            int amount = r.i("amount", 0);
            if (amount < 1) {
                throw new ApiError("数量不能小于1");
            }
            Integer had = u.cart.remove(id);
            amount += had == null ? 0 : had;
            if (amount > p.optInt("leftAccount")) {
                if (had != null) {
                    u.cart.put(id, had);
                }
                throw new ApiError("库存不足");
            }
            u.cart.put(id, amount);
            return o("cartId", id);
        });
        m.put("api.product.modifyShoppingCart", r -> {
            User u = r.user();
            String id = r.s("cartId");
            if (!u.cart.containsKey(id)) {
                throw new ApiError("购物车中没有该商品");
            }
            int amount = r.i("amount", 0);
            if (amount < 1) {
                throw new ApiError("数量不能小于1");
            }
            if (amount > find(r.store.products, id, "商品不存在").optInt("leftAccount")) {
                throw new ApiError("库存不足");
            }
            u.cart.put(id, amount);
            return null;
        });
        m.put("api.product.delShoppingCart", r -> {
            if (r.user().cart.remove(r.s("cartId")) == null) {
                throw new ApiError("购物车中没有该商品");
            }
            return null;
        });
        m.put("api.product.shoppingCartList", r -> {
            List<String> ids = new ArrayList<String>(r.user().cart.keySet());
            JSONArray a = new JSONArray();
            for (int i = ids.size() - 1; i >= 0; i--) {
                a.put(product(r, find(r.store.products, ids.get(i), "商品不存在"))
                        .put("cartId", ids.get(i)).put("amount", r.user().cart.get(ids.get(i))));
            }
            return o("product", a);
        });
        m.put("api.product.addOrder", r -> {
            User u = r.user();
            if (r.s("consignee").isEmpty() || r.s("mobile").isEmpty() || r.s("address").isEmpty()) {
                throw new ApiError("请填写完整的收货信息");
            }
            // "<id>B<count>A" per product, e.g. "7B2A9B1A"
            Map<String, Integer> wanted = new LinkedHashMap<String, Integer>();
            for (String part : r.s("product").split("A")) {
                String[] idCount = part.split("B");
                if (idCount.length == 2 && idCount[1].matches("\\d+") && Integer.parseInt(idCount[1]) > 0) {
                    Integer had = wanted.get(idCount[0]);
                    wanted.put(idCount[0], Integer.parseInt(idCount[1]) + (had == null ? 0 : had));
                } else if (!part.isEmpty()) {
                    throw new ApiError("商品信息错误");
                }
            }
            if (wanted.isEmpty()) {
                throw new ApiError("请选择商品");
            }
            BigDecimal total = BigDecimal.ZERO;
            JSONArray items = new JSONArray();
            for (Map.Entry<String, Integer> e : wanted.entrySet()) {
                JSONObject p = find(r.store.products, e.getKey(), "商品不存在");
                if (e.getValue() > p.optInt("leftAccount")) {
                    throw new ApiError(p.optString("productName") + " 库存不足");
                }
                BigDecimal money = new BigDecimal(p.optString("productPrice")).multiply(BigDecimal.valueOf(e.getValue()));
                total = total.add(money);
                items.put(o("id", r.store.nextId(), "amount", String.valueOf(e.getValue()), "money", money.setScale(2).toPlainString(),
                        "productId", e.getKey(), "productPrice", p.optString("productPrice"),
                        "productName", p.optString("productName"), "imageUrl", p.optString("imageUrl")));
            }
            for (Map.Entry<String, Integer> e : wanted.entrySet()) {
                JSONObject p = find(r.store.products, e.getKey(), "商品不存在");
                p.put("leftAccount", p.optInt("leftAccount") - e.getValue());
                u.cart.remove(e.getKey());
            }
            String code = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + r.store.nextId();
            JSONObject order = o("ostatus", UNPAID, "orderCode", code, "totalAmount", total.setScale(2).toPlainString(),
                    "consignee", r.s("consignee"), "userName", r.s("consignee"), "address", r.s("address"), "mobile", r.s("mobile"),
                    "memo", r.s("memo"), "userId", u.id, "ico", u.info.optString("ico"), "updateTime", now(),
                    "expressNumber", "", "_items", items);
            r.store.orders.add(0, order);
            return o("productOrder", out(order));
        });
        m.put("api.product.orderSign", r -> {
            JSONObject order = unpaid(r);
            order.put("_signed2", true);
            String content = "partner=\"2088000000000000\"&seller_id=\"pay@api.example\"&out_trade_no=\"" + order.optString("orderCode")
                    + "\"&subject=\"" + order.getJSONArray("_items").getJSONObject(0).optString("productName")
                    + "\"&body=\"订单" + order.optString("orderCode") + "\"&total_fee=\"" + order.optString("totalAmount")
                    + "\"&notify_url=\"http://api.example/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                    + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            String sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest((content + "stand-in-key").getBytes(StandardCharsets.UTF_8)));
            return o("content", content, "sign", URLEncoder.encode(sign, "UTF-8"));
        });
        m.put("api.product.weixinOrder", r -> {
            JSONObject order = unpaid(r);
            order.put("_signed3", true);
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String prepay = "wx" + order.optString("orderCode") + nonce.substring(0, 8);
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String text = "appid=wx0000000000000000&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000000&prepayid="
                    + prepay + "&timestamp=" + time + "&key=stand-in-key";
            return o("appid", "wx0000000000000000", "partnerid", "1900000000", "noncestr", nonce, "package", "Sign=WXPay",
                    "prepayid", prepay, "timestamp", time, "sign", Store.md5(text).toUpperCase());
        });
        m.put("api.product.payOrder", r -> {
            JSONObject order = order(r, r.user());
            int state = order.getInt("ostatus");
            if (state == CANCELLED) {
                throw new ApiError("订单已取消");
            }
            // payType 2 Alipay, 3 WeChat: the payment is looked for in the channel the order was signed for
            if (state == UNPAID && !order.optBoolean("_signed" + r.s("payType"))) {
                throw new ApiError("没有找到该订单的支付记录");
            }
            if (state == UNPAID) {
                order.put("ostatus", TO_ASSESS).put("updateTime", now());
                JSONArray items = order.getJSONArray("_items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject p = find(r.store.products, items.getJSONObject(i).optString("productId"), "商品不存在");
                    p.put("soldAccount", p.optInt("soldAccount") + items.getJSONObject(i).optInt("amount"));
                }
            }
            return null;
        });
        orderList(m, "api.product.payAllOrderList", ALL);
        orderList(m, "api.product.payOrderList", UNPAID);
        orderList(m, "api.product.assessOrderList", TO_ASSESS);
        orderList(m, "api.product.completeOrderList", DONE);
        orderList(m, "api.product.cancelOrderList", CANCELLED);
        m.put("api.product.cancelOrder", r -> {
            JSONObject order = order(r, r.user());
            if (order.getInt("ostatus") != UNPAID) {
                throw new ApiError("只有待付款的订单可以取消");
            }
            order.put("ostatus", CANCELLED).put("updateTime", now());
            JSONArray items = order.getJSONArray("_items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject p = find(r.store.products, items.getJSONObject(i).optString("productId"), "商品不存在");
                p.put("leftAccount", p.optInt("leftAccount") + items.getJSONObject(i).optInt("amount"));
            }
            return null;
        });
        m.put("api.product.productOrderInfo", r -> orderData(order(r, r.user())));
        m.put("api.product.modifyOrderAddress", r -> {
            JSONObject order = unpaid(r);
            if (r.s("consignee").isEmpty() || r.s("mobile").isEmpty() || r.s("address").isEmpty()) {
                throw new ApiError("请填写完整的收货信息");
            }
            order.put("consignee", r.s("consignee")).put("userName", r.s("consignee")).put("address", r.s("address"))
                    .put("mobile", r.s("mobile")).put("memo", r.s("memo")).put("updateTime", now());
            return null;
        });
    }

    /** A product as the app reads it, with this user's favourite mark and the comment count. */
    static JSONObject product(Req r, JSONObject p) throws JSONException {
        User u = r.userOrNull();
        return out(p).put("islove", u != null && u.loves.contains(p.optString("id")))
                .put("commentAccount", String.valueOf(comments(r.store, p.optString("id")).size()));
    }

    private static List<JSONObject> comments(Store store, String productId) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject c : store.productComments) {
            if (c.optString("_product").equals(productId)) {
                l.add(c);
            }
        }
        return l;
    }

    /** The signed-in user's order named by orderCode. */
    private static JSONObject order(Req r, User u) {
        for (JSONObject order : r.store.orders) {
            if (order.optString("orderCode").equals(r.s("orderCode")) && order.optString("userId").equals(u.id)) {
                return order;
            }
        }
        throw new ApiError("订单不存在");
    }

    private static JSONObject unpaid(Req r) throws JSONException {
        JSONObject order = order(r, r.user());
        if (order.getInt("ostatus") != UNPAID) {
            throw new ApiError("该订单不是待付款订单");
        }
        return order;
    }

    private static JSONObject orderData(JSONObject order) throws JSONException {
        JSONArray items = new JSONArray(), all = order.getJSONArray("_items");
        for (int i = 0; i < all.length(); i++) {
            items.put(out(all.getJSONObject(i)));
        }
        return o("productOrder", out(order), "orderItem", items);
    }

    /** The user's orders in one state whose code or a product name contains key, newest first. */
    private static void orderList(Map<String, Api> m, String method, int state) {
        m.put(method, r -> {
            User u = r.user();
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject order : r.store.orders) {
                String text = order.optString("orderCode");
                JSONArray items = order.getJSONArray("_items");
                for (int i = 0; i < items.length(); i++) {
                    text += " " + items.getJSONObject(i).optString("productName");
                }
                if ((state == ALL || order.getInt("ostatus") == state) && order.optString("userId").equals(u.id) && has(text, r.s("key"))) {
                    l.add(order);
                }
            }
            return o("productOrderList", page(r, l, "pageSize", ShopApi::orderData));
        });
    }
}
