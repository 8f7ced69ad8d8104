/*
 * Each get returns a new handle on the same "ACache" folder, so separate handles share entries
 * through the files. put writes the expiry line and then the value. getAsString reads both back
 * and deletes the file once its time has passed.
 */
package com.mobile.base.cache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * File cache of strings that expire: each entry is a file in the app's cache folder holding its
 * expiry time (ms) on the first line and the value after it.
 */
public class ACache {

    private File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Creates the folder up front so that put's FileOutputStream finds its parent directory.
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        // Files are named by the key's hashCode: "a" becomes file 97, and a negative hash gives a
        // name like -123. Two keys with equal hash codes share one file, and a null key throws.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value, int saveTimeSeconds) {
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(file(key)), "UTF-8");
            // The 1000L keeps the product from overflowing an int: 60 seconds stores now + 60000.
            // The value follows the newline unchanged.
            out.write((System.currentTimeMillis() + saveTimeSeconds * 1000L) + "\n" + value);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored value, or null when there is none or it has expired.
     */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            // readLine consumes the first line. An empty file gives null, and parseLong then
            // throws NumberFormatException, which is caught below as "no value".
            long expiry = Long.parseLong(in.readLine());
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[1024];
            int n;
            // Reads the rest raw, so values that contain newlines come back whole.
            while ((n = in.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            in.close();
            // An expired entry is removed only when it is read.
            if (System.currentTimeMillis() > expiry) {
                file.delete();
                return null;
            }
            return sb.toString();
        } catch (IOException | NumberFormatException e) {
            // Read and parse failures are treated like a missing entry.
            return null;
        }
    }
}
