/*
 * Tests the signed-in side of the app: Settings (version, service-call dialogs, background
 * picture, logout), the WeChat follow screen's save and share, the proxy switch, and screens
 * reached only by launching them directly. Before each test a new fake server starts and a new
 * account is signed in with PHONE, so Home opens already logged in. Picture helpers come from
 * AccountRegisterTest, dialogs are read with ShadowDialog.getLatestDialog, and intents the screens
 * start are read from the shadows instead of being run.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AccountRegisterTest.pick;
import static com.dalnotra.qob.AccountRegisterTest.picture;
import static com.dalnotra.qob.AccountRegisterTest.text;
import static com.dalnotra.qob.AppDriver.click;
import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.lastToast;
import static com.dalnotra.qob.AppDriver.launch;
import static com.dalnotra.qob.AppDriver.type;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dalnotra.qob.activities.AddBabyActivity;
import com.dalnotra.qob.activities.HomeActivity;
import com.dalnotra.qob.activities.LoginActivity;
import com.dalnotra.qob.activities.NormalActivity;
import com.dalnotra.qob.activities.ProxySettingActivity;
import com.dalnotra.qob.activities.SettingActivity;
import com.dalnotra.qob.activities.TakePhotoDemoActivity;
import com.dalnotra.qob.activities.WeixinGuanZhuActivity;
import com.dalnotra.qob.server.ApiServer;
import com.dalnotra.qob.user.UserHelper;
import com.dalnotra.qob.utils.AdPreference;
import com.dalnotra.qob.utils.BackgroundPreferenceUtils;
import com.dalnotra.qob.utils.ProxyHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Settings, WeChat follow, proxy setting, Home's background and the screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private static final String PHONE = "13755000001";
    private ApiServer server;

    @Before
    public void signedIn() {
        // A new server and account for every test, so counts and stored data do not carry over
        // between tests.
        server = AppDriver.startServer();
        AppDriver.signInNew(server, PHONE);
    }

    private static SettingActivity openSettings(Activity home) {
        // Settings is reached from Home's right4 button.
        click(home, R.id.right4);
        return follow(home, SettingActivity.class);
    }

    private static Bitmap shown(ImageView view) {
        // Returns null when the view shows something other than a bitmap, so the path checks below
        // fail on a null shadow instead of comparing.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void settingsShowTheVersionCallServiceSetTheBackgroundAndLogOut() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        SettingActivity settings = openSettings(home.get());
        assertEquals("V1.0", text(settings, R.id.version));

        // Both entries open the same call dialog with the same number.
        for (int entry : new int[] {R.id.ke_fu, R.id.ji_fen}) {
            click(settings, entry);
            Dialog call = ShadowDialog.getLatestDialog();
            assertEquals("4001234567", ((android.widget.TextView) call.findViewById(R.id.phone)).getText().toString());
            call.findViewById(R.id.call).performClick();
            assertFalse(call.isShowing());
            // The dial intent is read from the application's shadow; calling confirms it was
            // ACTION_DIAL with a tel: URI and was never carried out.
            Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals(Uri.parse("tel:4001234567"), dial.getData());
        }
        click(settings, R.id.ke_fu);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Cancel closes the dialog without starting anything.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ImageView back = (ImageView) home.get().findViewById(R.id.back_img);
        File wall = picture("wall.png");
        assertEquals("", shadowOf(shown(back)).getCreatedFromPath());
        click(settings, R.id.bei_jing);
        pick(settings, wall);
        // The picked path is saved as a preference, and the Home already open switches picture at
        // once.
        assertEquals(wall.getAbsolutePath(), BackgroundPreferenceUtils.getBackgroundImg());
        assertEquals("ok", lastToast().toString());
        assertEquals(wall.getAbsolutePath(), shadowOf(shown(back)).getCreatedFromPath());
        ImageView nextStart = (ImageView) launch(HomeActivity.class).findViewById(R.id.back_img);
        // A newly launched Home reads the saved path, so the choice lasts across launches.
        assertEquals(wall.getAbsolutePath(), shadowOf(shown(nextStart)).getCreatedFromPath());

        click(settings, R.id.exit_login);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否退出登录", ((android.widget.TextView) ask.findViewById(R.id.txt_content)).getText().toString());
        // Cancelling the question leaves the user signed in; only the sure button signs out.
        ask.findViewById(R.id.btn_datetime_cancel).performClick();
        assertTrue(UserHelper.getInstance().isLogin());
        click(settings, R.id.exit_login);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_sure).performClick();
        assertEquals("您已经退出登录", lastToast().toString());
        assertTrue(settings.isFinishing());
        assertFalse(UserHelper.getInstance().isLogin());
        // On resume, signed out, Home opens LoginActivity; follow fails if it did not.
        home.pause().resume();
        follow(home.get(), LoginActivity.class);
    }

    @Test
    public void weixinFollowSavesTheQrPictureAndSharesToTimeline() {
        SettingActivity settings = openSettings(launch(HomeActivity.class));
        click(settings, R.id.weixin);
        WeixinGuanZhuActivity weixin = follow(settings, WeixinGuanZhuActivity.class);
        File saved = new File("/sdcard/趣宝网.jpg");
        // Deleted first so a nonzero length proves this save wrote the file.
        saved.delete();
        click(weixin, R.id.weixin);
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        assertTrue(saved.length() > 0);
        assertEquals("图片已经成功保存到根目录下的\"趣宝网.jpg\"", lastToast().toString());

        // The count is taken first so only the request this share adds is inspected.
        int sent = WXAPIFactory.getSentRequests().size();
        click(weixin, R.id.weixin);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share).performClick();
        assertFalse(dialog.isShowing());
        List<BaseReq> requests = WXAPIFactory.getSentRequests();
        assertEquals(sent + 1, requests.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) requests.get(sent);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.message.title.startsWith("掌上趣宝网"));
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith("http://mp.weixin.qq.com/"));
    }

    @Test
    public void weixinSaveWhereThePictureCantBeWrittenSaysSo() {
        SettingActivity settings = openSettings(launch(HomeActivity.class));
        click(settings, R.id.weixin);
        WeixinGuanZhuActivity weixin = follow(settings, WeixinGuanZhuActivity.class);
        File saved = new File("/sdcard/趣宝网.jpg");
        saved.delete();
        // The folder is removed in finally so later runs can save the file again.
        assertTrue(saved.mkdir());   // a folder where the picture goes: the file can't be opened
        try {
            click(weixin, R.id.weixin);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.save).performClick();
            assertEquals("图片保存失败", lastToast().toString());
            // A failed save still closes the dialog.
            assertFalse(dialog.isShowing());
        } finally {
            saved.delete();
        }
    }

    @Test
    public void proxyTickedCarriesRequestsAndPicturesUntickedAsksForARestart() {
        // Starting with the proxy off and applied leaves no proxy system properties from an
        // earlier test.
        ProxyHelper.getInstance().setEnable(false);
        ProxyHelper.getInstance().applyProxy();
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.proxy_setting);
        ProxySettingActivity proxy = follow(home, ProxySettingActivity.class);
        assertFalse(((CheckBox) proxy.findViewById(R.id.setting_proxy)).isChecked());
        type(proxy, R.id.et_host, "127.0.0.1");
        // The fake server's own port is used, so it acts as the proxy and sees requests for any
        // host.
        type(proxy, R.id.et_port, String.valueOf(server.port()));
        click(proxy, R.id.setting_proxy);
        assertEquals("设置成功", lastToast().toString());
        assertTrue(proxy.isFinishing());
        assertEquals(String.valueOf(server.port()), ProxyHelper.getInstance().getPort());
        // Ticking saves the setting, sets the JVM-wide http.proxyHost and closes the screen.
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));

        int calls = server.calls("api.home.hint");
        launch(HomeActivity.class);
        // A new Home launch sends its hint request and stores its ad picture through the proxy;
        // both waits only end if they got through.
        waitUntil(() -> server.calls("api.home.hint") > calls);
        waitUntil(() -> new AdPreference().hasImage());

        ProxySettingActivity again = launch(ProxySettingActivity.class);
        // The reopened screen shows the saved port and, since the proxy is on, clicking the box
        // unticks it.
        assertEquals(String.valueOf(server.port()), text(again, R.id.et_port));
        click(again, R.id.setting_proxy);
        assertEquals("成功.重启", lastToast().toString());
        assertFalse(ProxyHelper.getInstance().isEnable());
        assertNull(System.getProperty("http.proxyHost"));
        // The restart (System.exit) is queued for 500 ms later; the clock is not advanced to it here.
        long due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertEquals(500, due);
    }

    @Test
    public void screensNothingStartsOpenDirectly() throws Exception {
        TakePhotoDemoActivity demo = launch(TakePhotoDemoActivity.class);
        ImageView img = (ImageView) demo.findViewById(R.id.img);
        click(demo, R.id.photo);
        Dialog panel = ShadowDialog.getLatestDialog();
        // The panel's content has four rows; row 1 opens the camera and row 2 the gallery.
        ViewGroup rows = (ViewGroup) ((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, rows.getChildCount());
        rows.getChildAt(1).performClick();
        assertFalse(panel.isShowing());
        Intent camera = shadowOf(demo).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The camera result carries no data; the screen then asks to crop the file it gave the
        // camera as output.
        shadowOf(demo).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(demo).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(camera.getParcelableExtra("output"), crop.getData());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The cropped bitmap comes back in the "data" extra and is shown as it is.
        shadowOf(demo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertEquals(cropped, shown(img));

        File chosen = picture("gallery.png");
        click(demo, R.id.photo);
        // The rows were read once from the first panel, so these clicks rely on the screen showing
        // that same panel again.
        rows.getChildAt(2).performClick();
        Intent gallery = shadowOf(demo).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(demo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        Intent crop2 = shadowOf(demo).getNextStartedActivity();
        assertEquals(Uri.fromFile(chosen), crop2.getData());
        // When the crop returns a URI and no bitmap, the image is loaded from that file's path.
        shadowOf(demo).receiveResult(crop2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertEquals(chosen.getAbsolutePath(), shadowOf(shown(img)).getCreatedFromPath());

        // A device with no crop screen: the picked picture is shown uncropped.
        File uncropped = picture("uncropped.png");
        click(demo, R.id.photo);
        rows.getChildAt(2).performClick();
        Intent gallery2 = shadowOf(demo).getNextStartedActivity();
        // With activity checks on, starting an intent nothing can handle throws, the same as a
        // device with no crop screen; finally switches checks off again for the rest of the test.
        shadowOf(demo.getApplication()).checkActivities(true);
        try {
            shadowOf(demo).receiveResult(gallery2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(uncropped)));
        } finally {
            shadowOf(demo.getApplication()).checkActivities(false);
        }
        assertNull(shadowOf(demo).getNextStartedActivity());
        assertEquals(uncropped.getAbsolutePath(), shadowOf(shown(img)).getCreatedFromPath());

        NormalActivity normal = launch(NormalActivity.class);
        // Opened directly, NormalActivity shows its main layout with the loading layout hidden.
        assertEquals("我", text(normal, R.id.center_text));
        assertEquals(View.VISIBLE, normal.findViewById(R.id.main_layout).getVisibility());
        assertEquals(View.GONE, normal.findViewById(R.id.loading_layout).getVisibility());
        AddBabyActivity addBaby = launch(AddBabyActivity.class);
        // AddBabyActivity shows its main layout, and its layout also includes no_data_layout.
        assertEquals(View.VISIBLE, addBaby.findViewById(R.id.main_layout).getVisibility());
        assertNotNull(addBaby.findViewById(R.id.no_data_layout));
    }
}
