package com.dalnotra.qob.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnotra.qob.MyApp;

public class NewVersionHelper {

    /**
     * True on the first call after a version is installed, false from then on: the current
     * version is recorded as seen.
     */
    public static boolean hasNewVersion() {
        SharedPreferences preferences = MyApp.getContext().getSharedPreferences("version", Context.MODE_PRIVATE);
        String current = String.valueOf(MyApp.VERSION_NAME);
        if (current.equals(preferences.getString("seen_version", null))) {
            return false;
        }
        preferences.edit().putString("seen_version", current).apply();
        return true;
    }
}
