package com.dalnotra.qob.server;

import com.dalnotra.qob.server.ApiServer.Api;
import com.dalnotra.qob.server.ApiServer.ApiError;
import com.dalnotra.qob.server.ApiServer.Req;
import com.dalnotra.qob.server.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.dalnotra.qob.server.ApiServer.find;
import static com.dalnotra.qob.server.ApiServer.has;
import static com.dalnotra.qob.server.ApiServer.now;
import static com.dalnotra.qob.server.ApiServer.o;
import static com.dalnotra.qob.server.ApiServer.out;
import static com.dalnotra.qob.server.ApiServer.page;

/**
 * Stands in for the backend's content calls: activities and sign-ups, doctors and the questions
 * asked of them, news, and the information channels with their items.
 */
class ContentApi {

    static void register(Map<String, Api> m) {
        m.put("api.activity.list", r -> activities(r, false));
        m.put("api.activity.completelist", r -> activities(r, true));
        m.put("api.activity.info", r -> {
            JSONObject a = find(r.store.activities, r.s("activityId"), "活动不存在");
            return o("activityInfo", o("activityName", a.optString("activityName"), "activityPic", a.optString("activityPic"),
                    "content", a.optString("content"), "pubData", a.optString("pubData"), "isRegistration", signed(r, a)));
        });
        m.put("api.activity.user", r -> {
            User u = r.user();
            JSONObject a = find(r.store.activities, r.s("activityId"), "活动不存在");
            if (!r.store.mark("activity:" + a.optString("id")).add(u.id)) {
                throw new ApiError("您已经报名了");
            }
            return null;
        });
        m.put("api.activity.cancel", r -> {
            User u = r.user();
            JSONObject a = find(r.store.activities, r.s("activityId"), "活动不存在");
            if (!r.store.mark("activity:" + a.optString("id")).remove(u.id)) {
                throw new ApiError("您还没有报名");
            }
            return null;
        });
        m.put("api.doctor.doctorList", r -> o("doctor", page(r, r.store.doctors, "pageSize", d -> doctor(r.store, d))));
        m.put("api.doctor.doctorInfo", r -> {
            JSONObject d = find(r.store.doctors, r.s("doctorId"), "医生不存在");
            JSONArray askList = new JSONArray();
            for (JSONObject ask : r.store.asks) {
                if (ask.optString("doctorId").equals(d.optString("id")) && ask.has("answer")) {
                    askList.put(o("id", ask.getInt("id"), "content", ask.optString("content"), "answer", ask.optString("answer")));
                }
            }
            return o("doctor", doctor(r.store, d), "askList", askList);
        });
        m.put("api.doctor.searchAsk", r -> asks(r, null));
        m.put("api.doctor.myAsk", r -> asks(r, r.user().id));
        m.put("api.doctor.askInfo", r -> {
            JSONObject ask = find(r.store.asks, r.s("askId"), "问题不存在");
            JSONObject info = ask(r.store, ask).put("pubDate", ask.optString("pubDate"))
                    .put("answer", ask.optString("answer")).put("image", "");
            JSONArray images = new JSONArray(), urls = ask.optJSONArray("_images");
            for (int i = 0; urls != null && i < urls.length(); i++) {
                images.put(o("imageUrl", urls.getString(i), "cutImage", urls.getString(i)));
                if (i == 0) {
                    info.put("image", urls.getString(0));
                }
            }
            return o("askInfo", info, "imageList", images);
        });
        m.put("api.doctor.addDoctorAsk", r -> {
            User u = r.user();
            JSONObject d = find(r.store.doctors, r.s("doctorId"), "医生不存在");
            if (r.s("content").isEmpty()) {
                throw new ApiError("内容不能为空");
            }
            JSONArray images = new JSONArray();
            for (int i = 1; i <= r.i("image_size", 0); i++) {
                String url = r.saveFile("image_" + i);
                if (!url.isEmpty()) {
                    images.put(url);
                }
            }
            r.store.asks.add(0, o("id", Integer.parseInt(r.store.nextId()), "doctorId", d.optString("id"), "_user", u.id,
                    "content", r.s("content"), "pubDate", now(), "_images", images));
            return null;
        });
        m.put("api.news.newsList", r -> o("newsList", page(r, r.store.news, "pageSize", ApiServer::out)));
        m.put("api.news.newsInfo", r -> o("newsInfo", out(find(r.store.news, r.s("newsId"), "新闻不存在"))));
        m.put("api.news.newsChannel", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : r.store.newsChannels) {
                a.put(c);
            }
            return o("newsChannel", a);
        });
        m.put("api.news.informationList", r -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject i : r.store.information) {
                if (i.optString("_channel").equals(r.s("channelId"))) {
                    l.add(i);
                }
            }
            return o("informationList", page(r, l, "pageSize", ApiServer::out));
        });
        m.put("api.news.informationInfo", r ->
                o("informationInfo", out(find(r.store.information, r.s("informationId"), "资讯不存在"))));
    }

    /** Upcoming and running activities (by start time), or ended ones (latest ended first). */
    private static JSONObject activities(Req r, boolean ended) throws Exception {
        long now = System.currentTimeMillis();
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject a : r.store.activities) {
            if ((now >= a.getLong("_end")) == ended) {
                l.add(a);
            }
        }
        l.sort((a, b) -> ended ? Long.compare(b.optLong("_end"), a.optLong("_end")) : Long.compare(a.optLong("_start"), b.optLong("_start")));
        return o("list", page(r, l, "size", a -> {
            long left = Math.max(0, a.getLong("_end") - now) / 60000;
            return o("id", a.optString("id"), "activityName", a.optString("activityName"), "activityPic", a.optString("activityPic"),
                    "activityNum", a.optInt("_num") + r.store.mark("activity:" + a.optString("id")).size(),
                    "activityStatus", now < a.getLong("_start") ? "0" : now < a.getLong("_end") ? "1" : "2",
                    "timeStr", left / 1440 + "天" + left / 60 % 24 + "小时", "isRegistration", signed(r, a));
        }));
    }

    private static String signed(Req r, JSONObject a) {
        User u = r.userOrNull();
        return u != null && r.store.mark("activity:" + a.optString("id")).contains(u.id) ? "1" : "0";
    }

    private static JSONObject doctor(Store store, JSONObject d) throws JSONException {
        int asks = 0;
        for (JSONObject ask : store.asks) {
            asks += ask.optString("doctorId").equals(d.optString("id")) ? 1 : 0;
        }
        return out(d).put("askNum", asks);
    }

    /** Questions whose text contains key, all or those of one user, newest first. */
    private static JSONObject asks(Req r, String userId) throws Exception {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject ask : r.store.asks) {
            if ((userId == null || userId.equals(ask.optString("_user"))) && has(ask.optString("content"), r.s("key"))) {
                l.add(ask);
            }
        }
        return o("askList", page(r, l, "pageSize", ask -> {
            JSONObject a = ask(r.store, ask);
            if (ask.has("answer")) {
                a.put("answer", ask.optString("answer"));
            }
            return a;
        }));
    }

    /** A question with its doctor's name, title, hospital and icon; "answer" is left to the caller. */
    private static JSONObject ask(Store store, JSONObject ask) throws JSONException {
        JSONObject d = find(store.doctors, ask.optString("doctorId"), "医生不存在");
        return o("id", ask.optString("id"), "doctorId", d.optString("id"), "doctorName", d.optString("doctorName"),
                "title", d.optString("title"), "hospital", d.optString("hospital"), "ico", d.optString("ico"),
                "content", ask.optString("content"));
    }
}
