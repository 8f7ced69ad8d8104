/*
 * Detects upgrades by comparing the installed version name with the last one recorded in the
 * private "version" preferences.
 */
package com.dalnotra.qob.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnotra.qob.MyApp;

public class NewVersionHelper {

    /**
     * True on the first call after a newer version is installed over an older one, false from then
     * on and on a first install: the current version is recorded as seen.
     */
    public static boolean hasNewVersion() {
        SharedPreferences preferences = MyApp.getContext().getSharedPreferences("version", Context.MODE_PRIVATE);
        String current = String.valueOf(MyApp.VERSION_NAME);
        String seen = preferences.getString("seen_version", null);
        if (current.equals(seen)) {
            return false;
        }
        preferences.edit().putString("seen_version", current).apply();
        // When nothing is stored, this returns false and stores the version. A stored "0.9" that
        // differs from the current version gives true once; after that the stored value matches,
        // so later calls return false.
        return seen != null;
    }
}
