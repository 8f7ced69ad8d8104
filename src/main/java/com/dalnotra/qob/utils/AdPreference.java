package com.dalnotra.qob.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalnotra.qob.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The stored full-screen ad: a picture file, its target type (1 product, 2 activity), the
 * target's id and name.
 */
public class AdPreference {

    private SharedPreferences preferences;

    public AdPreference() {
        preferences = MyApp.getContext().getSharedPreferences("ad", Context.MODE_PRIVATE);
    }

    public boolean hasImage() {
        String file = getImageFile();
        return !TextUtils.isEmpty(file) && new File(file).exists();
    }

    public String getImageFile() {
        return preferences.getString("image", "");
    }

    public int getType() {
        return preferences.getInt("type", 0);
    }

    public String getId() {
        return preferences.getString("id", "");
    }

    public String getName() {
        return preferences.getString("name", "");
    }

    /**
     * Keeps the ad of a home response for the overlay of the next start: its picture is downloaded
     * to a file on a worker thread, then stored with the target type, id and name. An ad without a
     * picture is ignored; a picture already kept for the same address is not fetched again.
     */
    public void save(final String imageUrl, final int type, final String id, final String name) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (imageUrl.equals(preferences.getString("url", "")) && hasImage()) {
            preferences.edit().putInt("type", type).putString("id", id).putString("name", name).apply();
            return;
        }
        final File dir = MyApp.getContext().getFilesDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File temp = new File(dir, "ad_image.tmp");
                File file = new File(dir, "ad_image");
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    OutputStream out = new FileOutputStream(temp);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    if (temp.renameTo(file)) {
                        preferences.edit().putString("url", imageUrl).putString("image", file.getAbsolutePath())
                                .putInt("type", type).putString("id", id).putString("name", name).apply();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
