// Stand-in for Fabric's Crashlytics kit (com.crashlytics.android.Crashlytics): the user's identity for
// crash reports is only logged; nothing is sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "userIdentifier=" + identifier);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "userName=" + name);
    }
}
