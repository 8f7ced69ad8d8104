/*
 * Hands a phone number to the system dialer.
 */
package com.dalnotra.qob.utils;

import android.content.Intent;
import android.net.Uri;

import com.dalnotra.qob.MyApp;

public class PhoneUtils {

    /**
     * Opens the dialer with the number filled in.
     */
    public static void call(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // An activity started from the application context, not an Activity, needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getContext().startActivity(intent);
    }
}
