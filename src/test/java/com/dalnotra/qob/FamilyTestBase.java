/*
 * Shared base for the family tests. Before each test it starts the local ApiServer, creates a
 * fresh account and signs in with it, keeping server and phone in fields for the tests. The
 * helpers fall into three kinds: some reach screens and views (openFamily, tab, grid, list, row,
 * input, addButton, confirm); some change server data through the app's own NetController as the
 * signed-in user (send); and some read the server straight over HTTP with the current token (api,
 * get). Tests post first and open screens afterwards, since openFamily returns only once both tabs
 * have loaded.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.click;
import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotra.qob.activities.FamilyActivity;
import com.dalnotra.qob.activities.HomeActivity;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.server.ApiServer;
import com.dalnotra.qob.user.UserHelper;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/** What the family tests share: a fresh signed-in user, the way in from Home, the server read back. */
abstract class FamilyTestBase {

    /**
     * Static counter, incremented before each use, so successive calls to newAccount give
     * different numbers.
     */
    private static int accounts;

    ApiServer server;
    String phone;

    @Before
    public void signInFresh() {
        server = AppDriver.startServer();
        phone = newAccount();
        AppDriver.signIn(phone, "123456");
    }

    /** A fresh account (its own phone) on the server. */
    String newAccount() {
        // Builds an 11-digit number: 136, then eight digits from the class name's hash masked to
        // 0..2047, times 10000, plus the counter. For a masked hash of 5 and a counter reaching 3,
        // this gives 50003, or 13600050003. The counter stays within the last four digits only
        // while it is below 10000.
        String p = String.format("136%08d", (getClass().getSimpleName().hashCode() & 0x7ff) * 10000 + ++accounts);
        // Registered with the same password the tests sign in with.
        server.addAccount(p, "123456");
        return p;
    }

    /** The name the server shows for the signed-in user (addAccount's nickname). */
    String myName() {
        // Keeps the last four digits, so 13600050003 gives 用户0003.
        return "用户" + phone.substring(7);
    }

    /** Home's 我家 tile, followed to the family screen, with the photos tab loaded. */
    FamilyActivity openFamily() {
        // Home is launched fresh each time, so every call gives a new FamilyActivity that loads
        // the server's current data.
        HomeActivity home = AppDriver.launch(HomeActivity.class);
        click(home, R.id.left2);
        FamilyActivity family = follow(home, FamilyActivity.class);
        waitUntil(() -> !tab(family, 0).findViewById(R.id.loading_layout).isShown()
                && !tab(family, 1).findViewById(R.id.loading_layout).isShown());
        return family;
    }

    /** The root view of the pager's fragment at this position. */
    static View tab(FragmentActivity activity, int position) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so this finds the page without the adapter; the fragment must already exist, or getView
        // is called on null.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }

    /** Runs a call of the app's NetController as the signed-in user and waits for its success. */
    static void send(Consumer<BaseController.BaseCallBack<NormalProtocol>> call) {
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read.
        boolean[] done = {false};
        call.accept(new BaseController.BaseCallBack<NormalProtocol>() {
            @Override
            public void onSuccess(NormalProtocol protocol) {
                done[0] = true;
            }

            @Override
            public void onFail(NormalProtocol protocol, int errCode) {
                // Any failure ends the test at once with the server's error detail.
                fail(protocol.getErrorDetail());
            }
        });
        waitUntil(() -> done[0]);
    }

    /** The `data` the server answers the signed-in user for this call (read straight from the server). */
    JSONObject api(String method, String... kv) throws Exception {
        StringBuilder q = new StringBuilder("method=" + method + "&tokenId=" + UserHelper.getInstance().getToken());
        // kv is read in name, value pairs, so it must have even length; only the values are
        // URL-encoded. The arguments page, 1, pageSize, 12 append &page=1&pageSize=12.
        for (int i = 0; i < kv.length; i += 2) {
            q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        JSONObject answer = new JSONObject(new String(get("/api/apiURI?" + q), "UTF-8"));
        // Returns the answer's data object, or null when the answer has none.
        return answer.optJSONObject("data");
    }

    /** The bytes the server serves for this path or for one of its http://api.example/ URLs. */
    byte[] get(String pathOrUrl) throws Exception {
        String path = pathOrUrl.replace("http://api.example", "");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path)
                .openConnection(Proxy.NO_PROXY);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until read returns -1 at the end of the stream, gathering every chunk into
            // out.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A real picture in the device's Pictures folder, where the picker looks. */
    static String picture(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the public Pictures directory if it is absent, so the write below has somewhere
        // to go.
        dir.mkdirs();
        File f = new File(dir, name);
        // Writes a 64 by 48 RGB image as a PNG; a new BufferedImage is all black. The absolute
        // path returned is what tests pass to addPhoto.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getAbsolutePath();
    }

    /** A list tab's add button (the cells of a photo grid carry the same id). */
    static View addButton(View tab) {
        // The add button is a sibling of main_layout; searching only the parent's direct children
        // for R.id.img skips the grid cells that share the id.
        ViewGroup root = (ViewGroup) tab.findViewById(R.id.main_layout).getParent();
        // The loop has no bound: the tab must hold such a child, or getChildAt runs out and the
        // loop ends in an exception.
        for (int i = 0; ; i++) {
            if (root.getChildAt(i).getId() == R.id.img) {
                return root.getChildAt(i);
            }
        }
    }

    /** Waits for this toast. */
    static void toast(String text) {
        // String.valueOf lets a null last toast compare as text instead of throwing.
        waitUntil(() -> text.equals(String.valueOf(AppDriver.lastToast())));
    }

    static GridView grid(FragmentActivity activity, int position) {
        // Unwraps the pull-to-refresh wrapper to the GridView whose adapter holds the cells.
        return ((PullToRefreshGridView) tab(activity, position).findViewById(R.id.pull_refresh_grid)).getRefreshableView();
    }

    static ListView list(View parent) {
        return ((PullToRefreshListView) parent.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
    }

    /** Row/cell `position` of a list as the screen shows it (built by its adapter). */
    static View row(AdapterView<?> list, int position) {
        // No view is passed for reuse, so the adapter binds a new view from its current data; this
        // is not the view on screen, and clicks act on this view's own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    static int count(AdapterView<?> list) {
        // Counts whatever the adapter serves, including the photo's own row on a comment screen.
        return list.getAdapter().getCount();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The comment box of a comment screen (the list's rows carry the same id). */
    static EditText input(Activity activity) {
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.main_layout);
        // Takes the first EditText among main_layout's direct children, which skips the same-id
        // views inside the list rows; the screen must have one, or the loop ends in an exception.
        for (int i = 0; ; i++) {
            if (main.getChildAt(i) instanceof EditText) {
                return (EditText) main.getChildAt(i);
            }
        }
    }

    static int shares() {
        // Requests recorded by WXAPIFactory so far; tests compare it before and after a share.
        return WXAPIFactory.getSentRequests().size();
    }

    static Activity confirm(Activity activity) {
        // The title bar's right-hand text submits on the post and comment screens and leads to
        // others' screens on the family screen; the activity is returned for chaining.
        click(activity, R.id.txt_title_right);
        return activity;
    }
}
