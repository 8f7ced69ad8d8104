/*
 * Reads and writes one string under the key "img" in the private "background" preferences, reached
 * through the application context, so any screen can set or read the picture path without an
 * Activity.
 */
package com.dalnotra.qob.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnotra.qob.MyApp;

/**
 * Path of the home screen's background picture chosen in the settings; "" when none was chosen.
 */
public class BackgroundPreferenceUtils {

    private static SharedPreferences getPreferences() {
        return MyApp.getContext().getSharedPreferences("background", Context.MODE_PRIVATE);
    }

    public static void setBackgroundImg(String path) {
        getPreferences().edit().putString("img", path).apply();
    }

    public static String getBackgroundImg() {
        String path = getPreferences().getString("img", "");
        // Guards against a null reaching callers, so they can compare or load the path without
        // checking.
        return path == null ? "" : path;
    }
}
