package com.dalnotra.qob.server;

import com.dalnotra.qob.server.ApiServer.Api;
import com.dalnotra.qob.server.ApiServer.ApiError;
import com.dalnotra.qob.server.ApiServer.Req;
import com.dalnotra.qob.server.Store.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import static com.dalnotra.qob.server.ApiServer.find;
import static com.dalnotra.qob.server.ApiServer.o;
import static com.dalnotra.qob.server.ApiServer.out;

/**
 * Stands in for the backend's account calls: SMS codes (it is the SMS gateway too), registration,
 * sign-in (password, QQ, Weibo), password recovery (it is the mail server too), profile and baby,
 * the home screen's banners and hints, and the address book.
 */
class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Map<String, Api> m) {
        m.put("api.user.sms.send", r -> {
            String phone = r.s("mobile");
            if (!phone.matches("1\\d{10}")) {
                throw new ApiError("请输入正确的手机号");
            }
            boolean known = r.store.users.containsKey(phone);
            if ("1".equals(r.s("type")) && known) {
                throw new ApiError("该手机号已注册");
            }
            if ("2".equals(r.s("type")) && !known) {
                throw new ApiError("该手机号未注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            r.store.sms.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            return null;
        });
        m.put("api.user.registere", r -> {
            String name = r.s("userName");
            boolean phone = name.matches("1\\d{10}");
            if (!phone && !name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ApiError("请输入正确的手机号或邮箱");
            }
            if (r.s("password").isEmpty()) {
                throw new ApiError("密码不能为空");
            }
            if (r.store.users.containsKey(name)) {
                throw new ApiError("该用户已注册");
            }
            if (phone) {
                checkCode(r, name);
            }
            User u = r.store.newUser(name);
            u.password = r.s("password");
            u.info = o("phone", phone ? name : "", "userName", "", "address", "", "ico", "", "birthDate", "");
            return o("tokenId", r.store.newToken(u));
        });
        m.put("api.user.login", r -> {
            User u = r.store.users.get(r.s("userName"));
            if (u == null || u.password == null || !u.password.equals(r.s("password"))) {
                throw new ApiError("用户名或密码错误");
            }
            return loginData(r, u);
        });
        m.put("api.user.otherLogin", r -> {
            if (r.s("uid").isEmpty()) {
                throw new ApiError("登录失败");
            }
            String login = r.s("userSource") + ":" + r.s("uid");
            User u = r.store.users.get(login);
            if (u == null) {
                u = r.store.newUser(login);
                u.info = o("phone", "", "userName", r.s("userName"), "address", "", "ico", r.s("userIco"),
                        "birthDate", "", "gender", r.s("gender"));
            }
            return loginData(r, u);
        });
        m.put("api.user.mailPassword.modify", r -> {
            User u = r.store.users.get(r.s("email"));
            if (u == null || !u.login.contains("@")) {
                throw new ApiError("该邮箱未注册");
            }
            String password = Integer.toString(100000 + RANDOM.nextInt(900000));
            u.password = Store.md5(password);
            r.store.mails.put(u.login, "您好，您的密码已重置为 " + password + " ，请使用新密码登录后及时修改密码。");
            System.out.println("Mail to " + u.login + ": password reset");
            return null;
        });
        m.put("api.user.mobilePassword.modify", r -> {
            User u = r.store.users.get(r.s("mobile"));
            if (u == null) {
                throw new ApiError("该手机号未注册");
            }
            if (r.s("password").isEmpty()) {
                throw new ApiError("密码不能为空");
            }
            checkCode(r, u.login);
            u.password = r.s("password");
            return null;
        });
        m.put("api.user.modify", r -> {
            User u = r.user();
            String type = r.s("type");
            if ("1".equals(type) || "3".equals(type)) {
                u.info.put("userName", r.s("userName")).put("phone", r.s("phone")).put("address", r.s("address"));
                String ico = r.saveFile("userImage");
                if (!ico.isEmpty()) {
                    u.info.put("ico", ico);
                }
            }
            if ("2".equals(type) || ("3".equals(type) && (u.baby != null || !r.s("babyName").isEmpty()))) {
                if (u.baby == null) {
                    u.baby = o("babyName", "", "birthDate", "", "ico", "");
                }
                u.baby.put("babyName", r.s("babyName")).put("birthDate", r.s("birthDate"));
                if ("3".equals(type)) {
                    u.baby.put("babyGender", r.i("babyGender", 0));
                }
                String ico = r.saveFile("babyImage");
                if (!ico.isEmpty()) {
                    u.baby.put("ico", ico);
                }
            } else if (!"1".equals(type) && !"3".equals(type)) {
                throw new ApiError("参数错误");
            }
            return null;
        });
        m.put("api.user.Info", r -> {
            User u = r.user();
            JSONObject data = o("userInfo", u.info);
            if (u.baby != null) {
                data.put("baby", out(u.baby).put("information", age(u.baby.optString("birthDate"))));
            }
            return data;
        });
        m.put("api.home.hint", r -> {
            JSONArray banners = new JSONArray();
            for (JSONObject b : r.store.banners) {
                banners.put(b);
            }
            JSONObject hint = new JSONObject(r.store.hint.toString());
            User u = r.userOrNull();
            int units = 0;
            if (u != null) {
                for (int n : u.cart.values()) {
                    units += n;
                }
            }
            hint.put("p_9", units > 0 ? units + "件商品" : "");
            return o("banner", banners, "appVersion", r.store.appVersion, "ad", r.store.ad, "hint", hint);
        });
        m.put("api.product.userAddressList", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject rec : r.user().addresses) {
                a.put(rec);
            }
            return o("userAddressList", a);
        });
        m.put("api.product.addUserAddress", r -> {
            User u = r.user();
            checkAddress(r);
            u.addresses.add(0, o("id", r.store.nextId(), "userName", r.s("userName"), "phone", r.s("phone"),
                    "address", r.s("address"), "mark", r.s("mark")));
            return null;
        });
        m.put("api.product.updateUserAddress", r -> {
            JSONObject a = find(r.user().addresses, r.s("id"), "地址不存在");
            checkAddress(r);
            a.put("userName", r.s("userName")).put("phone", r.s("phone")).put("address", r.s("address"));
            return null;
        });
        m.put("api.product.delUserAddress", r -> {
            User u = r.user();
            for (String id : r.s("ids").split(",")) {
                u.addresses.remove(find(u.addresses, id.trim(), "地址不存在"));
            }
            return null;
        });
    }

    private static JSONObject loginData(Req r, User u) throws JSONException {
        JSONObject data = o("tokenId", r.store.newToken(u), "userInfo", u.info);
        if (u.baby != null) {
            data.put("baby", u.baby);
        }
        return data;
    }

    /** The phone's last SMS code must match phoneCode; a code serves once. */
    private static void checkCode(Req r, String phone) {
        String code = r.store.sms.get(phone);
        if (code == null || !code.equals(r.s("phoneCode"))) {
            throw new ApiError("验证码错误");
        }
        r.store.sms.remove(phone);
    }

    private static void checkAddress(Req r) {
        if (r.s("userName").isEmpty() || r.s("phone").isEmpty() || r.s("address").isEmpty()) {
            throw new ApiError("请填写完整的联系人信息");
        }
    }

    /** "宝宝已出生N天" from a y-M-d birth date, or "" when it cannot be read. */
    private static String age(String birthDate) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
            f.setLenient(false);
            long days = (System.currentTimeMillis() - f.parse(birthDate).getTime()) / (24L * 3600 * 1000);
            return days < 0 ? "宝宝还未出生" : "宝宝已出生" + days + "天";
        } catch (ParseException e) {
            return "";
        }
    }
}
