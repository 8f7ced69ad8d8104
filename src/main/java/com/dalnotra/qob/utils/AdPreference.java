/*
 * Holds a snapshot of the ad kept in the "ad" preferences file and can replace it. The constructor
 * copies the stored values into fields, while save writes only to preferences, after a background
 * download; so a new ad is visible only to an AdPreference created later. hasImage needs both a
 * stored path and that file existing on disk.
 */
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
    private String imageFile;
    private int type;
    private String id;
    private String name;

    /**
     * Reads the kept ad once, so this instance goes on naming the ad it was created with after a
     * later save.
     */
    public AdPreference() {
        preferences = MyApp.getContext().getSharedPreferences("ad", Context.MODE_PRIVATE);
        // When nothing was kept, the strings default to empty and type defaults to 0.
        imageFile = preferences.getString("image", "");
        type = preferences.getInt("type", 0);
        id = preferences.getString("id", "");
        name = preferences.getString("name", "");
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(imageFile) && new File(imageFile).exists();
    }

    public String getImageFile() {
        return imageFile;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Keeps the ad of a home response for the overlay of the next start: its picture is downloaded
     * to a file on a worker thread, then stored with the target type, id and name. A response
     * without a picture clears the kept ad.
     */
    public void save(final String imageUrl, final int type, final String id, final String name) {
        if (TextUtils.isEmpty(imageUrl)) {
            // clear removes every key in the file, including the image path; the picture file
            // itself is not deleted.
            preferences.edit().clear().apply();
            return;
        }
        // The file name is always the same, so each download replaces the previous picture.
        final File file = new File(MyApp.getContext().getFilesDir(), "ad_image");
        // The download runs on its own thread, because Android throws NetworkOnMainThreadException
        // for network I/O on the main thread, and the caller may be on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, and the loop stops on any value
                    // that is not positive.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    // Reached only after the whole copy succeeds; an IOException skips it and
                    // leaves the previously stored keys unchanged.
                    preferences.edit().putString("image", file.getAbsolutePath())
                            .putInt("type", type).putString("id", id).putString("name", name).apply();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
