// Stand-in for Fabric's Answers kit (com.crashlytics.android.answers.Answers): events are logged with
// android.util.Log; nothing is sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    /**
     * Ready without setup; the real kit must be started through Fabric first.
     */
    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, "contentView " + event);
    }

    public void logLogin(LoginEvent event) {
        Log.i(TAG, "login " + event);
    }

    public void logSearch(SearchEvent event) {
        Log.i(TAG, "search " + event);
    }
}
