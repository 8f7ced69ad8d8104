/*
 * Application set-up that runs once per process. onCreate stores the application context for
 * static use, reads the version name, starts the shared ImageLoader with defaultOptions as its
 * default, and applies the saved proxy. It then registers lifecycle callbacks that add each
 * created activity to a list and drop it when the activity is destroyed. exit() walks that list to
 * finish every screen. Static helpers such as getContext return null until onCreate has run.
 */
package com.dalnotra.qob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalnotra.qob.utils.ProxyHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Application: holds the application context, sets up the image loader, applies the saved proxy
 * and keeps track of the open activities so that exit() can close them all.
 */
public class MyApp extends Application {

    /**
     * Set in onCreate and null before then, so static helpers that call getContext must not run
     * earlier.
     */
    private static Context context;

    /**
     * Used by the loader configuration below and by adapters that pass it to displayImage; each
     * picture is cached in memory and on disk.
     */
    public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Stays empty when the package info lookup fails.
     */
    public static String VERSION_NAME = "";

    private static List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        activities = new ArrayList<Activity>();
        try {
            VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);
        ProxyHelper.getInstance().applyProxy();

        // Only activities created after this registration are tracked. Each one is removed on
        // destroy, so the list never holds destroyed screens.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Finishes every open activity. The process itself keeps running.
     */
    public static void exit() {
        // Walks a copy, so a removal by onActivityDestroyed cannot change the list being iterated;
        // activities already finishing are skipped.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
