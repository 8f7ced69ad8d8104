/*
 * Tests the Activities screen opened from Home's left4 tile: its two ViewPager tabs, paging, and
 * signing up or cancelling from a list row or from an activity's own screen. The static helpers
 * tabList, loadedList, rows, row and rightText are shared with the other Content tests. They find
 * a tab's list, wait for its first page and read rows as text through AppDriver.texts. Each test
 * uses its own phone number, so sign-up state on the server belongs to one account.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.failedPullUp;
import static com.dalnotra.qob.AppDriver.lastToast;
import static com.dalnotra.qob.AppDriver.pull;
import static com.dalnotra.qob.AppDriver.texts;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotra.qob.activities.ActivitiesActivity;
import com.dalnotra.qob.activities.ActivityInfoActivity;
import com.dalnotra.qob.server.ApiServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Activities (活动专区): the two tabs, signing up from a row and from the activity's screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentActivitiesTest {

    /**
     * A fresh server for every test.
     */
    private ApiServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
    }

    // ---- helpers shared by the Content tests ----

    /** The list of a tab fragment of a ViewPager screen, once its first page has arrived. */
    static PullToRefreshListView tabList(FragmentActivity activity, int page) {
        // ViewPager fragments are tagged android:switcher:<pager id>:<position>, so the tab's
        // fragment must already exist before this is called.
        View root = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page).getView();
        return loadedList(root);
    }

    static PullToRefreshListView loadedList(View root) {
        PullToRefreshListView list = (PullToRefreshListView) root.findViewById(R.id.pull_to_refresh_list);
        // Either layout being visible means the first reply has been handled, whether or not it
        // had rows.
        waitUntil(() -> root.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE
                || root.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        return list;
    }

    /** The rows as the list's adapter draws them. */
    static List<View> rows(PullToRefreshListView list) {
        // A view is built for every adapter position, including rows off screen, so counts cover
        // the whole loaded data.
        ListView lv = list.getRefreshableView();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            rows.add(lv.getAdapter().getView(i, null, lv));
        }
        return rows;
    }

    /** The row whose texts contain text. */
    static View row(PullToRefreshListView list, String text) {
        // Returns the first match, so the text must be unique among the rows.
        for (View row : rows(list)) {
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    static String rightText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_title_right)).getText().toString();
    }

    /** A row's texts, the time left in whole days (the hours move on while the tests run). */
    private static String shown(View row) {
        // For example, "距离结束还有5天12小时" becomes "距离结束还有5天".
        return texts(row).replaceAll("天\\d+小时", "天");
    }

    private ActivitiesActivity openActivities(String phone) {
        return AppDriver.openFromHome(server, phone, R.id.left4, ActivitiesActivity.class);
    }

    // ---- jobs ----

    @Test
    public void tabsPageAndARowSignsUpAndCancels() {
        // The first page has ten rows and a pull-up adds one. Another pull-up only shows the end
        // toast. Signing up raises the count by one and turns the button into cancel.
        ActivitiesActivity screen = openActivities("13600000001");
        PullToRefreshListView nearly = tabList(screen, 0);
        assertEquals(10, rows(nearly).size());
        assertEquals("新手爸妈育儿讲座\n已45人报名\n距离结束还有5天\n马上预约\n", shown(rows(nearly).get(0)));
        pull(nearly, false);
        waitUntil(() -> rows(nearly).size() == 11);
        assertTrue(texts(rows(nearly).get(10)).startsWith("户外亲子徒步"));
        pull(nearly, false);
        waitUntil(() -> "已经到底了".equals(String.valueOf(lastToast())));
        assertEquals(11, rows(nearly).size());

        // Tapping the second tab selects it and creates its fragment, so tabList can find page 1.
        AppDriver.click(screen, R.id.tab2);
        assertTrue(screen.findViewById(R.id.tab2).isSelected());
        PullToRefreshListView formerly = tabList(screen, 1);
        assertEquals("宝宝爬爬赛复赛\n已30人报名\n活动已结束\n马上预约\n", texts(rows(formerly).get(0)));
        pull(formerly, false);
        waitUntil(() -> rows(formerly).size() == 11);

        row(nearly, "新手爸妈育儿讲座").findViewById(R.id.order).performClick();
        waitUntil(() -> "报名成功".equals(String.valueOf(lastToast())));
        assertTrue(shown(row(nearly, "新手爸妈育儿讲座")).contains("已46人报名\n距离结束还有5天\n取消报名"));
        // The pull-down reload resets the list to the first page of ten while keeping the sign-up
        // state.
        pull(nearly, true);   // the server's page 1 holds the sign-up too
        waitUntil(() -> rows(nearly).size() == 10);
        assertTrue(shown(row(nearly, "新手爸妈育儿讲座")).contains("已46人报名\n距离结束还有5天\n取消报名"));

        row(nearly, "新手爸妈育儿讲座").findViewById(R.id.order).performClick();
        waitUntil(() -> "取消报名成功".equals(String.valueOf(lastToast())));
        assertTrue(shown(row(nearly, "新手爸妈育儿讲座")).contains("已45人报名\n距离结束还有5天\n马上预约"));
    }

    /**
     * The title bar's right button signs up and cancels, and the screen reloads once per change.
     */
    @Test
    public void infoShowsTheActivityAndSignsUpFromTheTitleBar() {
        ActivitiesActivity screen = openActivities("13600000002");
        row(tabList(screen, 0), "周末亲子瑜伽课").performClick();
        ActivityInfoActivity info = follow(screen, ActivityInfoActivity.class);
        waitUntil(() -> "马上预约".equals(rightText(info)));
        assertEquals("周末亲子瑜伽课", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals("发布 : 2024-06-01", ((TextView) info.findViewById(R.id.pub_date)).getText().toString());
        assertTrue(ContentDoctorsTest.html(info.findViewById(R.id.content)).contains("<body><p>专业瑜伽老师带领"));
        ImageView picture = (ImageView) info.findViewById(R.id.img);
        waitUntil(() -> picture.getDrawable() != null);

        // Taken after loading, so loads + 1 means the sign-up triggered exactly one reload.
        int loads = server.calls("api.activity.info");
        info.findViewById(R.id.txt_title_right).performClick();
        waitUntil(() -> "取消报名".equals(rightText(info)));
        assertEquals("报名成功", lastToast().toString());
        assertEquals(loads + 1, server.calls("api.activity.info"));
        // The content stays visible during and after the reload.
        assertEquals(View.VISIBLE, info.findViewById(R.id.main_layout).getVisibility());

        info.findViewById(R.id.txt_title_right).performClick();
        waitUntil(() -> "马上预约".equals(rightText(info)));
        assertEquals("取消报名成功", lastToast().toString());
    }

    /**
     * A sign-up counts for every user, but only the user who signed up sees the cancel button.
     */
    @Test
    public void signUpsAreCountedForAllAndMarkedPerUser() {
        PullToRefreshListView mine = tabList(openActivities("13600000003"), 0);
        row(mine, "宝宝爬行比赛").findViewById(R.id.order).performClick();
        waitUntil(() -> "报名成功".equals(String.valueOf(lastToast())));

        PullToRefreshListView theirs = tabList(openActivities("13600000004"), 0);
        // The second user sees the shared count with their own button unchanged.
        assertTrue(shown(row(theirs, "宝宝爬行比赛")).contains("已10人报名\n距离结束还有10天\n马上预约"));
        row(theirs, "宝宝爬行比赛").findViewById(R.id.order).performClick();
        waitUntil(() -> shown(row(theirs, "宝宝爬行比赛")).contains("已11人报名"));
        assertEquals("报名成功", lastToast().toString());
    }

    @Test
    public void aFormerActivityRowSignsUpToo() {
        // Rows in the second tab have the same sign-up and cancel.
        ActivitiesActivity screen = openActivities("13600000005");
        AppDriver.click(screen, R.id.tab2);
        PullToRefreshListView formerly = tabList(screen, 1);
        row(formerly, "亲子烘焙").findViewById(R.id.order).performClick();
        waitUntil(() -> "报名成功".equals(String.valueOf(lastToast())));
        assertTrue(texts(row(formerly, "亲子烘焙")).contains("已17人报名\n活动已结束\n取消报名"));
        row(formerly, "亲子烘焙").findViewById(R.id.order).performClick();
        waitUntil(() -> "取消报名成功".equals(String.valueOf(lastToast())));
        assertTrue(texts(row(formerly, "亲子烘焙")).contains("已16人报名\n活动已结束\n马上预约"));
    }

    @Test
    public void aPageThatFailedComesOnTheNextPullInBothTabs() {
        // The second tab is opened first so both tab fragments exist for the loop.
        ActivitiesActivity screen = openActivities("13600000006");
        AppDriver.click(screen, R.id.tab2);
        for (int t = 0; t < 2; t++) {
            PullToRefreshListView list = tabList(screen, t);
            failedPullUp(server, list);
            // A failed pull-up adds nothing, and the next pull brings the eleventh row. The
            // failure therefore did not advance the page count.
            assertEquals(10, rows(list).size());
            pull(list, false);
            waitUntil(() -> rows(list).size() == 11);
        }
    }
}
