/*
 * Runs the app under Robolectric the way a person would. It starts an ApiServer and routes the
 * app's traffic to it through ProxyHelper. It also types and taps into views, creates each
 * activity a screen starts, and idles the main looper while network replies arrive on other
 * threads. waitUntil and settle are how every test waits. waitUntil polls for a condition, and
 * settle waits a fixed time before a test asserts that something did not happen. follow, launch
 * and openFromHome chain screens together by consuming the intents Robolectric recorded.
 */
package com.dalnotra.qob;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalnotra.qob.activities.HomeActivity;
import com.dalnotra.qob.activities.LoginActivity;
import com.dalnotra.qob.server.ApiServer;
import com.dalnotra.qob.utils.ProxyHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric as a device would: the API stand-in started, the app's proxy
 * setting pointed at it, started activities followed, the main looper idled while replies arrive.
 */
public final class AppDriver {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private AppDriver() {
    }

    /** Starts the server and sets the proxy through ProxyHelper, as a user does on the proxy screen. */
    public static ApiServer startServer() {
        // The proxy host, port and enable flag are all set before applyProxy, which takes them in
        // together. The port is read from the running server and passed as text.
        ApiServer server = ApiServer.start();
        ProxyHelper.getInstance().setIp("127.0.0.1");
        ProxyHelper.getInstance().setPort(String.valueOf(server.port()));
        ProxyHelper.getInstance().setEnable(true);
        ProxyHelper.getInstance().applyProxy();
        return server;
    }

    /** A fresh start, as the launcher makes it: the server, Home, and the login screen Home sends to. */
    public static class FreshStart {
        protected ApiServer server;
        protected ActivityController<HomeActivity> home;
        protected LoginActivity login;

        @Before
        public void startAtLogin() {
            server = startServer();
            // setup() takes Home through create, start and resume; Home then starts the login
            // screen, which follow creates.
            home = Robolectric.buildActivity(HomeActivity.class).setup();
            login = follow(home.get(), LoginActivity.class);
        }
    }

    /** Signs in through the app's own login screen, as a user does. */
    public static void signIn(String phone, String password) {
        // Waits for the login screen to finish, so a wrong password makes this fail through
        // waitUntil's ten-second limit.
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.phone_number, phone);
        type(login, R.id.password, password);
        click(login, R.id.login);
        waitUntil(login::isFinishing);
    }

    /** Signs in as the account of this phone, created on the server (with a profile) the first time. */
    public static void signInNew(ApiServer server, String phone) {
        // The account is created only on the first call for a phone, so tests can sign in with the
        // same phone repeatedly. The password is always the fixed one used below.
        if (server.account(phone) == null) {
            server.addAccount(phone, "123456");
        }
        signIn(phone, "123456");
    }

    /** Signs in as the account of this phone, opens Home and taps its tile; answers the screen it opens. */
    public static <T extends Activity> T openFromHome(ApiServer server, String phone, int tile, Class<T> screen) {
        // Home is launched after signing in so the tile opens the signed-in screen; the returned
        // activity is the one the tile started.
        signInNew(server, phone);
        HomeActivity home = launch(HomeActivity.class);
        click(home, tile);
        return follow(home, screen);
    }

    /**
     * A finger drag over a pull-to-refresh view, its list first scrolled to that edge: down from the
     * top reloads, up from the bottom asks for the next page.
     */
    public static void pull(View view, boolean down) {
        // Expects a ViewGroup whose first child is the list. Selecting the first or last item puts
        // the list at the edge the pull needs, and idling lays that out.
        AbsListView list = (AbsListView) ((ViewGroup) view).getChildAt(0);
        list.setSelection(down ? 0 : list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The finger moves 390 pixels in four events 10 ms apart. Pulling down goes 10, 205, 400;
        // pulling up goes 400, 205, 10.
        float from = down ? 10 : 400, to = down ? 400 : 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, to, 0));
    }

    /** A pull up while the server can't be reached: waits until the list has let the pull go. */
    public static void failedPullUp(ApiServer server, View pulled) {
        // The pull is over once the view has scrolled back to 0. The finally block brings the
        // server back even on a timeout.
        server.setDown(true);
        try {
            pull(pulled, false);
            waitUntil(() -> pulled.getScrollY() == 0);
        } finally {
            server.setDown(false);
        }
    }

    /** The texts of a view (a list row, say) and its visible children, one per line. */
    public static String texts(View view) {
        // Only views that are themselves VISIBLE count, and an invisible group hides all its
        // children. Empty texts are skipped, and buttons are included because they are TextViews.
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is on the wall clock. The looper is idled before every check so posted
        // callbacks run. Because the check comes before the deadline test, a condition that comes
        // true on the last round still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // The pause lets background network threads deliver their replies before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending requests finish: idles until the main looper has been quiet for a while. */
    public static void settle() {
        // About 600 ms of idling and sleeping with no condition, plus one last idle. Used before
        // asserting that a request or a change did not happen.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        // An explicit intent aimed at the class, with no extras.
        return launch(cls, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the given one started, created as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // followed only once. Reusing that intent keeps its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return launch(expected, intent);
    }

    /** Follows every activity started from the given one, as a device would, and returns the top one. */
    public static Activity followAll(Activity top) throws ClassNotFoundException {
        // At most ten hops. settle runs first so screens started after a reply are seen. The loop
        // stops at no intent or at an intent without a component.
        for (int i = 0; i < 10; i++) {
            settle();
            Intent intent = shadowOf(top).getNextStartedActivity();
            if (intent == null || intent.getComponent() == null) {
                return top;
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            top = launch(cls, intent);
        }
        return top;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        // performClick runs the listener at once, so checks made on the tap itself can be asserted
        // with no wait.
        activity.findViewById(id).performClick();
    }

    /** The texts a person sees on the activity's screen, one per line. */
    public static String visibleTexts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // isShown also checks every ancestor, unlike the VISIBLE check in texts.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                // An empty field shows its hint in brackets, which tells it apart from real text.
                out.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
