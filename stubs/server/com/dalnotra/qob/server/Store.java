/*
 * Holds every server record in memory, built once by the constructor from the seed.json resource
 * beside ApiServer, which fails with a RuntimeException if the seed is missing or malformed. Each
 * account becomes a User keyed by login, its seed password stored as the md5 hex text. Activities
 * get start and end times counted in days from the moment of loading. Every seed string shaped
 * like a name ending in .png is swapped for a URL under FILES_URL, and a solid 320 by 240 PNG is
 * kept in files under that name, its hue taken from the name's hash. nextId counts up from 1001
 * and is shared by new users and uploaded file names, newToken maps a random hex token to a user,
 * and mark creates an empty id set the first time a key is asked for.
 */
package com.dalnotra.qob.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stands in for the backend's database: every record the API server keeps, in memory, seeded from
 * seed.json. Records are JSONObjects keyed as the app's models read them; keys starting with "_"
 * are the server's own and never sent.
 */
public class Store {

    public static final String FILES_URL = "http://api.example/files/";

    /** An account with its profile, baby, addresses, cart and favourites. */
    public static class User {
        String id;
        String login;      // phone, email or "<userSource>:<uid>" for QQ / Weibo
        String password;   // the md5 text the app sends; null = cannot sign in with a password
        JSONObject info = new JSONObject();   // phone, userName, address, ico, birthDate
        JSONObject baby;                      // babyName, birthDate, ico, babyGender; null = none
        final List<JSONObject> addresses = new ArrayList<JSONObject>();
        final LinkedHashMap<String, Integer> cart = new LinkedHashMap<String, Integer>(); // product id -> amount
        final List<String> loves = new ArrayList<String>(); // product ids, newest first

        /** The name shown to others: the nickname, else the account name. */
        String name() {
            String n = info.optString("userName");
            return n.isEmpty() ? login : n;
        }
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, User> tokens = new HashMap<String, User>();
    final Map<String, String> sms = new HashMap<String, String>();
    final Map<String, String> mails = new HashMap<String, String>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Sets of user ids by "<what>:<record id>", e.g. who signed up for an activity or loved a diary. */
    final Map<String, Set<String>> marks = new HashMap<String, Set<String>>();

    final List<JSONObject> productChannels, products, productComments,
            orders = new ArrayList<JSONObject>(), diaries, diaryComments = new ArrayList<JSONObject>(),
            photos, photoComments = new ArrayList<JSONObject>(), activities, doctors, asks, news,
            newsChannels, information, banners;
    final JSONObject hint, appVersion, ad;
    private int seq = 1000;

    Store() {
        System.setProperty("java.awt.headless", "true");
        try {
            InputStream in = ApiServer.class.getResourceAsStream("seed.json");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            in.close();
            JSONObject seed = (JSONObject) pictures(new JSONObject(new String(bos.toByteArray(), StandardCharsets.UTF_8)));
            JSONArray accounts = seed.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject a = accounts.getJSONObject(i);
                User u = new User();
                u.id = a.getString("id");
                u.login = a.getString("login");
                u.password = a.has("password") ? md5(a.getString("password")) : null;
                u.info = a.getJSONObject("info");
                u.baby = a.optJSONObject("baby");
                users.put(u.login, u);
            }
            productChannels = list(seed, "productChannels");
            products = list(seed, "products");
            productComments = list(seed, "productComments");
            diaries = list(seed, "diaries");
            photos = list(seed, "photos");
            activities = list(seed, "activities");
            doctors = list(seed, "doctors");
            asks = list(seed, "asks");
            news = list(seed, "news");
            newsChannels = list(seed, "newsChannels");
            information = list(seed, "information");
            banners = list(seed, "banners");
            hint = seed.getJSONObject("hint");
            appVersion = seed.getJSONObject("appVersion");
            ad = seed.getJSONObject("ad");
            long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
            for (JSONObject a : activities) {
                a.put("_start", now + a.getInt("_startDays") * day);
                a.put("_end", now + a.getInt("_endDays") * day);
            }
        } catch (JSONException | IOException e) {
            throw new RuntimeException("seed.json", e);
        }
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    /** Replaces every "<name>.png" text in the seed by its URL, drawing a plain picture for it. */
    private Object pictures(Object v) throws JSONException, IOException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            JSONArray names = o.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                o.put(names.getString(i), pictures(o.get(names.getString(i))));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                a.put(i, pictures(a.get(i)));
            }
        } else if (v instanceof String && ((String) v).matches("[\\w-]+\\.png")) {
            String name = (String) v;
            BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
            g.fillRect(0, 0, 320, 240);
            g.dispose();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            files.put(name, bos.toByteArray());
            return FILES_URL + name;
        }
        return v;
    }

    /** Keeps a file under a new name and answers its URL. */
    String putFile(byte[] bytes, String ext) {
        String name = "up" + nextId() + ext;
        files.put(name, bytes);
        return FILES_URL + name;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    Set<String> mark(String key) {
        Set<String> s = marks.get(key);
        if (s == null) {
            s = new HashSet<String>();
            marks.put(key, s);
        }
        return s;
    }

    User newUser(String login) {
        User u = new User();
        u.id = nextId();
        u.login = login;
        users.put(login, u);
        return u;
    }

    String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return t;
    }

    User userById(String id) {
        for (User u : users.values()) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
