/*
 * Helpers for the Robolectric shop tests: a new account is added to the in-process ApiServer and
 * signed in, then screens are driven through AppDriver and their pull-to-refresh lists are read
 * with header rows left out. SEQ and phone are static state shared by all tests. api reads
 * UserHelper's token, so freshUserAtHome must run before api or openCart.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotra.qob.activities.CartActivity;
import com.dalnotra.qob.activities.HomeActivity;
import com.dalnotra.qob.activities.ProductChannelActivity;
import com.dalnotra.qob.activities.ProductListActivity;
import com.dalnotra.qob.server.ApiServer;
import com.dalnotra.qob.user.UserHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** Small steps the shop tests share: a fresh signed-in user, rows, pulls, dialogs, the server's view. */
final class ShopSteps {

    /**
     * Seeded from the clock mod 50,000,000 so numbers change between runs; values stay below
     * 100,000,000, so %08d gives eight digits.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 50000000));

    private ShopSteps() {
    }

    /** The phone of the last fresh account. */
    static String phone;

    /** A fresh account (its own cart, orders and favourites), signed in; answers Home. */
    static HomeActivity freshUserAtHome(ApiServer server) {
        // With SEQ at 12345677 this gives 13612345678.
        phone = String.format("136%08d", SEQ.incrementAndGet());
        // The account must exist on the server before signIn uses it.
        server.addAccount(phone, "123456");
        AppDriver.signIn(phone, "123456");
        return AppDriver.launch(HomeActivity.class);
    }

    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
    }

    /** Waits until the screen's list holds n rows (headers aside). */
    static void waitRows(Activity a, int n) {
        ListView lv = list(a);
        // The adapter is null until the screen binds it; the count must equal n exactly, so a list
        // with extra rows keeps this waiting.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() == n);
    }

    /** Row i (headers aside) as the list binds it. */
    static View row(Activity a, int i) {
        ListView lv = list(a);
        int pos = i + lv.getHeaderViewsCount();
        // A null convertView makes the adapter build a new view, not the one on screen;
        // performClick on it runs only listeners the adapter set on the row, not the list's item
        // click listener.
        return lv.getAdapter().getView(pos, null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Scrolls the screen's list to its last row, as a finger flinging it up would. */
    static void scrollToEnd(Activity a) {
        ListView lv = list(a);
        // getCount includes header and footer rows, so this selects the very last position; idle
        // then lets the scroll listeners see it.
        lv.setSelection(lv.getCount() - 1);
        idle();
    }

    /** Opens Home's 会员商品 tile, then channel i; answers the channel's product list. */
    static ProductListActivity channel(HomeActivity home, int i) {
        AppDriver.click(home, R.id.left1);
        ProductChannelActivity channels = AppDriver.follow(home, ProductChannelActivity.class);
        // i counts from 0 without headers, and rows are read only once all four are bound.
        waitRows(channels, 4);
        row(channels, i).performClick();
        return AppDriver.follow(channels, ProductListActivity.class);
    }

    /** Puts the products (id, amount, ...) in the user's cart on the server, then opens Home's cart. */
    static CartActivity openCart(ApiServer server, HomeActivity home, String... idAmount) throws Exception {
        for (int i = 0; i < idAmount.length; i += 2) {
            // An odd count throws ArrayIndexOutOfBoundsException at the last id, after the earlier
            // pairs have already been added.
            api(server, "api.product.addShoppingCart", "productId", idAmount[i], "amount", idAmount[i + 1]);
        }
        AppDriver.click(home, R.id.right1);
        CartActivity cart = AppDriver.follow(home, CartActivity.class);
        waitRows(cart, idAmount.length / 2);
        return cart;
    }

    /** Waits for the toast text. */
    static void waitToast(String text) {
        // String.valueOf turns a missing toast into "null", so the wait simply continues.
        waitUntil(() -> text.equals(String.valueOf(AppDriver.lastToast())));
    }

    /** A finger drags the list down from its top (refresh) or up from its bottom (next page). */
    static void pull(Activity a, boolean fromTop) {
        AppDriver.pull(a.findViewById(R.id.pull_to_refresh_list), fromTop);
    }

    static boolean dialogShows(String text) {
        // Covers every dialog shown so far, skipping dismissed ones; the text must equal a
        // TextView's whole text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && find(d.getWindow().getDecorView(), text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Taps the shown dialog row whose text is exactly text. */
    static void tapInDialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                View v = find(d.getWindow().getDecorView(), text);
                if (v != null) {
                    // The matched TextView often has no listener of its own, so the click goes to
                    // the nearest ancestor that has one.
                    while (!v.hasOnClickListeners()) {
                        v = (View) v.getParent();
                    }
                    v.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /** Taps R.id.delete in the delete dialog a long press opened. */
    static void confirmDelete() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // If the latest dialog has no R.id.delete, this throws a NullPointerException.
        d.findViewById(R.id.delete).performClick();
    }

    private static View find(View v, String text) {
        // Depth-first in child order, so the first match wins; null when nothing matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Asks the server directly, as the signed-in user, and answers its data object. */
    static JSONObject api(ApiServer server, String method, String... kv) throws Exception {
        // Only the values are URL-encoded; the method and the keys go in as given.
        StringBuilder q = new StringBuilder("method=" + method + "&tokenId=" + UserHelper.getInstance().getToken());
        // A trailing key with no value is dropped: with kv of length 3, only one pair is sent.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        URL url = new URL("http://127.0.0.1:" + server.port() + "/api/apiURI?" + q);
        // NO_PROXY sends the request straight to the local server, bypassing any default proxy.
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        // Throws IOException when the server answers with an HTTP error status.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        in.close();
        return new JSONObject(new String(bos.toByteArray(), StandardCharsets.UTF_8)).getJSONObject("data");
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted UI work finishes before the next
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
