/*
 * Debug logging wrapper around android.util.Log.
 */
package com.dalnotra.qob.utils;

import android.util.Log;

public class MyLog {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }
}
