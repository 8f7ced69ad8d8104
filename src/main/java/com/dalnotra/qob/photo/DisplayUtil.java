/*
 * Reads the application context's display metrics, so it needs MyApp.onCreate to have run.
 */
package com.dalnotra.qob.photo;

import com.dalnotra.qob.MyApp;

/**
 * Screen size in pixels.
 */
public class DisplayUtil {

    public static int getScreenWidth() {
        return MyApp.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return MyApp.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
