package com.dalnotra.qob.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalnotra.qob.MyApp;

import java.io.File;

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
}
