package com.dalnotra.qob.server;

import com.dalnotra.qob.server.ApiServer.Api;
import com.dalnotra.qob.server.ApiServer.ApiError;
import com.dalnotra.qob.server.ApiServer.Req;
import com.dalnotra.qob.server.Store.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.dalnotra.qob.server.ApiServer.find;
import static com.dalnotra.qob.server.ApiServer.now;
import static com.dalnotra.qob.server.ApiServer.o;
import static com.dalnotra.qob.server.ApiServer.out;
import static com.dalnotra.qob.server.ApiServer.page;

/**
 * Stands in for the backend's family calls: the user's diaries and photos, other users' diaries and
 * photos (newest first), comments on both and likes on diaries.
 */
class FamilyApi {

    static void register(Map<String, Api> m) {
        m.put("api.user.diary.list", r -> diaries(r, true));
        m.put("api.user.diary.aboutUser", r -> diaries(r, false));
        m.put("api.user.diary.recommend", r -> diaries(r, false));
        m.put("api.user.diary.info", r -> {
            r.user();
            return o("diaryInfo", diary(r.store, find(r.store.diaries, r.s("diaryId"), "日记不存在")));
        });
        m.put("api.user.diary.commentList", r -> {
            r.user();
            find(r.store.diaries, r.s("diaryId"), "日记不存在");
            return o("diaryCommentList", page(r, of(r.store.diaryComments, "_diary", r.s("diaryId")), "pageSize", ApiServer::out));
        });
        m.put("api.user.addDiary", r -> {
            User u = r.user();
            if (r.s("content").isEmpty()) {
                throw new ApiError("内容不能为空");
            }
            r.store.diaries.add(0, o("id", r.store.nextId(), "_user", u.id, "content", r.s("content"),
                    "pubDate", now(), "image", r.saveFile("image")));
            return null;
        });
        m.put("api.user.diary.comment", r -> {
            User u = r.user();
            find(r.store.diaries, r.s("diaryId"), "日记不存在");
            if (r.s("comment").isEmpty()) {
                throw new ApiError("内容不能为空");
            }
            r.store.diaryComments.add(0, o("id", r.store.nextId(), "_diary", r.s("diaryId"), "comment", r.s("comment"),
                    "userName", u.name()));
            return null;
        });
        m.put("api.user.diary.love", r -> {
            User u = r.user();
            String id = find(r.store.diaries, r.s("diaryId"), "日记不存在").optString("id");
            if (!r.store.mark("love:" + id).add(u.id)) {
                throw new ApiError("您已经赞过了");
            }
            return null;
        });
        m.put("api.user.diary.delete", r -> delete(r, r.store.diaries, "日记不存在"));
        m.put("api.user.photo.list", r -> photos(r, true));
        m.put("api.user.photo.aboutUser", r -> photos(r, false));
        m.put("api.user.photo.recommend", r -> photos(r, false));
        m.put("api.user.photo.add", r -> {
            User u = r.user();
            String url = r.saveFile("image");
            if (url.isEmpty()) {
                throw new ApiError("请选择照片");
            }
            r.store.photos.add(0, o("id", r.store.nextId(), "_user", u.id, "userId", u.id, "title", r.s("title"),
                    "photo", url, "pubDate", now()));
            return null;
        });
        m.put("api.user.photo.comment", r -> {
            User u = r.user();
            find(r.store.photos, r.s("photoId"), "照片不存在");
            if (r.s("comment").isEmpty()) {
                throw new ApiError("内容不能为空");
            }
            r.store.photoComments.add(0, o("id", r.store.nextId(), "_photo", r.s("photoId"), "comment", r.s("comment"),
                    "userId", u.id, "userName", u.name()));
            return null;
        });
        m.put("api.user.photo.commentList", r -> {
            r.user();
            JSONObject photo = find(r.store.photos, r.s("photoId"), "照片不存在");
            return o("userPhoto", out(photo), "photoComment",
                    page(r, of(r.store.photoComments, "_photo", r.s("photoId")), "pageSize", ApiServer::out));
        });
        m.put("api.user.photo.delete", r -> delete(r, r.store.photos, "照片不存在"));
    }

    /** The user's own diaries, or everyone else's, newest first. */
    private static JSONObject diaries(Req r, boolean own) throws Exception {
        User u = r.user();
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject d : r.store.diaries) {
            if (d.optString("_user").equals(u.id) == own) {
                l.add(d);
            }
        }
        return o("diaryList", page(r, l, "pageSize", d -> diary(r.store, d)));
    }

    private static JSONObject photos(Req r, boolean own) throws Exception {
        User u = r.user();
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject p : r.store.photos) {
            if (p.optString("_user").equals(u.id) == own) {
                l.add(p);
            }
        }
        return o("userPhotoList", page(r, l, "pageSize", ApiServer::out));
    }

    /** A diary with its comment count, like count and the names of those who liked it. */
    private static JSONObject diary(Store store, JSONObject d) throws JSONException {
        String id = d.optString("id");
        StringBuilder names = new StringBuilder();
        for (String userId : store.mark("love:" + id)) {
            User lover = store.userById(userId);
            names.append(names.length() > 0 ? "、" : "").append(lover == null ? userId : lover.name());
        }
        return out(d).put("commentNum", String.valueOf(of(store.diaryComments, "_diary", id).size()))
                .put("loveNum", store.mark("love:" + id).size()).put("loveUser", names.toString());
    }

    private static List<JSONObject> of(List<JSONObject> all, String key, String id) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject rec : all) {
            if (rec.optString(key).equals(id)) {
                l.add(rec);
            }
        }
        return l;
    }

    /** Deletes the user's own entries named in `ids` (comma separated). */
    private static JSONObject delete(Req r, List<JSONObject> list, String missing) {
        User u = r.user();
        for (String id : r.s("ids").split(",")) {
            JSONObject rec = find(list, id.trim(), missing);
            if (!rec.optString("_user").equals(u.id)) {
                throw new ApiError("只能删除自己发布的内容");
            }
            list.remove(rec);
        }
        return null;
    }
}
