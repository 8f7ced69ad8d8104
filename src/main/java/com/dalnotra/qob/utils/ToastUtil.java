/*
 * Shows short messages from anywhere through the application context.
 */
package com.dalnotra.qob.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.dalnotra.qob.MyApp;

public class ToastUtil {

    /**
     * Short toast on the application context. An empty text (e.g. a missing error detail) shows
     * nothing.
     */
    public static void showToast(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Needs no Activity, so request callbacks can call it; only the text is required.
        Toast.makeText(MyApp.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
