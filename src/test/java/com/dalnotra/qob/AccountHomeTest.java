/*
 * Robolectric tests that drive the home screen against a local ApiServer through the AppDriver
 * helpers. Before each test, a fresh server starts and a new account signs in. Each test then
 * launches HomeActivity and checks the views it shows and the screens it starts. The server's home
 * reply supplies the hints, banners, app version and big ad. Tests change parts of that reply with
 * setHome and wait on server.calls counts to know when a fresh reply has arrived. The After step
 * writes the version and ad back, because setHome changes otherwise carry into the next test.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.click;
import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.lastToast;
import static com.dalnotra.qob.AppDriver.launch;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotra.qob.activities.ActivitiesActivity;
import com.dalnotra.qob.activities.ActivityInfoActivity;
import com.dalnotra.qob.activities.CartActivity;
import com.dalnotra.qob.activities.FamilyActivity;
import com.dalnotra.qob.activities.FamilyDoctorActivity;
import com.dalnotra.qob.activities.FeatureActivity;
import com.dalnotra.qob.activities.HomeActivity;
import com.dalnotra.qob.activities.LoginActivity;
import com.dalnotra.qob.activities.NewsAndInformationActivity;
import com.dalnotra.qob.activities.ProductChannelActivity;
import com.dalnotra.qob.activities.ProductInfoActivity;
import com.dalnotra.qob.activities.ProxySettingActivity;
import com.dalnotra.qob.activities.SettingActivity;
import com.dalnotra.qob.activities.UserInfoActivity;
import com.dalnotra.qob.server.ApiServer;
import com.dalnotra.qob.server.Store;
import com.dalnotra.qob.utils.AdPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Home screen: hints, banners, tiles, update dialog, back twice, big ad, feature guide. */
@RunWith(RobolectricTestRunner.class)
public class AccountHomeTest {

    /**
     * Phone number of the account signed in before every test.
     */
    private static final String PHONE = "13711000001";
    private ApiServer server;

    @Before
    public void signedIn() {
        // A new server per test. signInNew registers and signs in PHONE against it, so home opens
        // without a login.
        server = AppDriver.startServer();
        AppDriver.signInNew(server, PHONE);
    }

    @After
    public void restoreServer() {
        // Puts back version 8 and the product-7 ad. setHome takes the section name followed by
        // key, value pairs.
        server.setHome("appVersion", "version", 8, "title", "已是最新版本", "content", "当前版本已是最新。");
        server.setHome("ad", "type", 1, "productId", "7", "image", Store.FILES_URL + "ad-1.png");
    }

    /**
     * Reads a TextView's text by id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started intent and fails when none was started; an intent without a component
     * yields null.
     */
    private static Class<?> started(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent.getComponent() == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // Resolves the target by class name, so tests compare classes rather than strings.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends a down and an up at (20, 20), 50 ms apart, so the pager's touch handling receives a
     * tap at one point.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    @Test
    public void hintsFillTheirSlotsAndBannersAndTilesOpenTheirScreens() {
        HomeActivity home = launch(HomeActivity.class);
        // Hints load asynchronously. Waiting on the first one lets the rest be read at once.
        waitUntil(() -> "新品上架".equals(text(home, R.id.hint_left_1)));
        assertEquals("记录成长", text(home, R.id.hint_left_2));
        assertEquals("专家在线", text(home, R.id.hint_left_3));
        assertEquals("3个活动报名中", text(home, R.id.hint_left_4));
        assertEquals("今日资讯", text(home, R.id.hint_right_3));
        // A hint slot with no text in the seed data is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.hint_right_1).getVisibility());
        // Loading the hints must not start any screen.
        assertNull(shadowOf(home).getNextStartedActivity());

        // The seed's banners in order: p_1, p_11, p_61, p_2, p_3, p_4, p_5, p_6, p_7, p_8.
        Class<?>[] screens = {ProductChannelActivity.class, ProductInfoActivity.class, ActivityInfoActivity.class,
                FamilyActivity.class, FamilyDoctorActivity.class, NewsAndInformationActivity.class,
                NewsAndInformationActivity.class, ActivitiesActivity.class, ActivitiesActivity.class, SettingActivity.class};
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        for (int i = 0; i < screens.length; i++) {
            // Relies on positions repeating every screens.length items, so position 30 + i is
            // banner i; for example, i = 2 gives position 32, the p_61 banner. Passing false skips
            // the scroll animation, so the tap lands on that page at once.
            pager.setCurrentItem(screens.length * 3 + i, false);
            tap(pager);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertNotNull("banner " + i, intent);
            assertEquals(screens[i], classOf(intent));
            // Banner 1 is a single product and must pass its id and name; banner 2 is one activity
            // and passes activityId 41.
            if (i == 1) {
                assertEquals("7", intent.getStringExtra(ProductInfoActivity.PARAMS_PRODUCT_ID_KEY));
                assertEquals("婴儿配方奶粉1段 900g", intent.getStringExtra(ProductInfoActivity.PARAMS_PRODUCT_NAME_KEY));
            } else if (i == 2) {
                assertEquals("41", intent.getStringExtra("activityId"));
            }
        }

        // tiles and tileScreens are parallel arrays: tile i must start tileScreens[i].
        int[] tiles = {R.id.left1, R.id.left2, R.id.left3, R.id.left4, R.id.right1, R.id.right2, R.id.right3,
                R.id.right4, R.id.proxy_setting};
        Class<?>[] tileScreens = {ProductChannelActivity.class, FamilyActivity.class, FamilyDoctorActivity.class,
                ActivitiesActivity.class, CartActivity.class, UserInfoActivity.class,
                NewsAndInformationActivity.class, SettingActivity.class, ProxySettingActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(home, tiles[i]);
            assertEquals(tileScreens[i], started(home));
        }
    }

    @Test
    public void aNewerServerVersionOffersTheUpdateOncePerProcess() throws Exception {
        // hadShow is static and survives between tests in one process, so reflection resets it
        // before the dialog can appear again.
        java.lang.reflect.Field hadShow = HomeActivity.class.getDeclaredField("hadShow");
        hadShow.setAccessible(true);
        hadShow.set(null, false);
        // Version 9 is above the 8 restored after each test, which makes the server's version
        // newer than the app's.
        server.setHome("appVersion", "version", 9, "title", "发现新版本", "content", "修复了一些问题");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.txt_dialog_title)).getText().toString());
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        // The confirm button opens the download link through ACTION_VIEW.
        dialog.findViewById(R.id.btn_datetime_sure).performClick();
        Intent view = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://api.example/app.apk", view.getDataString());
        // Cancel only closes the dialog.
        dialog.findViewById(R.id.btn_datetime_cancel).performClick();
        assertFalse(dialog.isShowing());

        // Fetched again on the next resume, but not offered a second time.
        int homeCalls = server.calls("api.home.hint");
        // Resuming fetches the home reply again. homeCalls, taken just before, lets the wait
        // detect that fresh reply.
        home.pause().resume();
        waitUntil(() -> server.calls("api.home.hint") > homeCalls);
        AppDriver.settle();
        // The latest dialog is still the same one, so the repeated newer version raised no second
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void backTwiceWithinTheTimeExits() {
        HomeActivity home = launch(HomeActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a warning.
        assertTrue(home.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再点击一次退出客户端", lastToast().toString());
        assertFalse(home.isFinishing());
        // A second press within the time window closes home.
        home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void theBannersTurnEveryFiveSecondsUntilHomeIsClosed() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ViewPager pager = (ViewPager) home.get().findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        int first = pager.getCurrentItem();
        // 5100 ms is just past one five-second turn, so the pager moves exactly one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(first + 1, pager.getCurrentItem());
        // After destroy the timer must stop: another 5100 ms leaves the page where it was.
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(first + 1, pager.getCurrentItem());
    }

    @Test
    public void theHomeResponsesAdShowsOnTheNextStartAndOpensItsTarget() {
        HomeActivity first = launch(HomeActivity.class);
        // The first start has no stored ad, so no overlay appears.
        assertEquals(View.GONE, first.findViewById(R.id.big_ad_layout).getVisibility());
        // This start's reply stores an ad with a picture for the next start.
        waitUntil(() -> new AdPreference().hasImage());

        // This start's own reply keeps a newer ad; the tap still opens the product ad on screen.
        server.setHome("ad", "type", 2, "productId", "41");
        // The next reply will carry an activity ad (type 2, id 41) while the stored ad is still
        // product 7.
        int calls = server.calls("api.home.hint");
        HomeActivity second = launch(HomeActivity.class);
        assertEquals(View.VISIBLE, second.findViewById(R.id.big_ad_layout).getVisibility());
        assertNotNull(((ImageView) second.findViewById(R.id.big_ad)).getDrawable());
        // Seeing type 2 proves the second reply was stored before the tap, yet the tap must follow
        // the ad that is on screen.
        waitUntil(() -> server.calls("api.home.hint") > calls && new AdPreference().getType() == 2);
        click(second, R.id.big_ad);
        Intent product = shadowOf(second).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class, classOf(product));
        assertEquals("7", product.getStringExtra(ProductInfoActivity.PARAMS_PRODUCT_ID_KEY));
        assertEquals("婴儿配方奶粉1段 900g", product.getStringExtra(ProductInfoActivity.PARAMS_PRODUCT_NAME_KEY));
        // The overlay closes shortly after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, second.findViewById(R.id.big_ad_layout).getVisibility());

        // The next reply carries no picture. The third start still shows the type-2 ad stored from
        // the second reply.
        server.setHome("ad", "image", "");
        HomeActivity third = launch(HomeActivity.class);
        click(third, R.id.big_ad);
        Intent activity = shadowOf(third).getNextStartedActivity();
        assertEquals(ActivityInfoActivity.class, classOf(activity));
        assertEquals("41", activity.getStringExtra("activityId"));
        // The close button hides the overlay without starting anything.
        click(third, R.id.big_ad_button);
        assertEquals(View.GONE, third.findViewById(R.id.big_ad_layout).getVisibility());

        // A reply without an ad picture clears the kept ad: no overlay on the start after it.
        waitUntil(() -> !new AdPreference().hasImage());
        // After the third start's reply has cleared the stored ad, a fourth start shows no
        // overlay.
        assertEquals(View.GONE, launch(HomeActivity.class).findViewById(R.id.big_ad_layout).getVisibility());
    }

    @Test
    public void aNewVersionOpensTheGuideOnceThenTheLoginScreen() {
        // Signs out and stores an older seen version, so hasNewVersion reports an upgrade on this
        // start.
        com.dalnotra.qob.user.UserHelper.getInstance().exit();
        RuntimeEnvironment.getApplication().getSharedPreferences("version", Context.MODE_PRIVATE).edit()
                .putString("seen_version", "0.9").commit();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        FeatureActivity feature = follow(home.get(), FeatureActivity.class);
        // While the guide is open, the login screen must wait.
        assertNull("no login over the guide", shadowOf(home.get()).getNextStartedActivity());

        ViewPager pager = (ViewPager) feature.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        View finish = null;
        // Of the pager's created pages, exactly one shows its finish button.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.finish_btn);
            if (button.getVisibility() == View.VISIBLE) {
                assertNull("one finish button", finish);
                finish = button;
            }
        }
        // Moves to the third page before tapping finish, which closes the guide with RESULT_OK.
        pager.setCurrentItem(2);
        finish.performClick();
        assertTrue(feature.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(feature).getResultCode());

        // Resuming after the guide sends the signed-out user to login.
        home.pause().resume();
        follow(home.get(), LoginActivity.class);
        // Later starts skip the guide and go straight to login, because the version is now
        // recorded as seen.
        HomeActivity again = launch(HomeActivity.class);
        assertEquals(LoginActivity.class, started(again));
    }
}
