/*
 * Checks the screens that list other users' diaries and photos in two pager tabs, near (page 0)
 * and recommended (page 1). Each test first posts as a second account made by newAccount, signs
 * back in with the test's own phone and posts one item of its own. It then reaches the others'
 * screen from the family screen's title-bar button through confirm and follow. Rows are read
 * through row, which rebuilds them from the adapter, and server state is read back through api.
 * Everything is posted before openFamily, so the screens' first load already holds it.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.click;
import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static com.dalnotra.qob.AppDriver.failedPullUp;
import static org.junit.Assert.assertEquals;
import static com.dalnotra.qob.AppDriver.pull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dalnotra.qob.activities.AddDiaryCommentActivity;
import com.dalnotra.qob.activities.AddPhotoCommentActivity;
import com.dalnotra.qob.activities.FamilyActivity;
import com.dalnotra.qob.activities.OthersDiariesActivity;
import com.dalnotra.qob.activities.OthersPhotosActivity;
import com.dalnotra.qob.network.NetController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Other users' diaries and photos, near and recommended. */
@RunWith(RobolectricTestRunner.class)
public class FamilyOthersTest extends FamilyTestBase {

    /** Both tabs of an others' screen loaded. */
    private static void loaded(android.support.v4.app.FragmentActivity others) {
        // Waits on each tab's own loading layout, not just the visible one, because the tests read
        // both lists right after this returns.
        waitUntil(() -> !tab(others, 0).findViewById(R.id.loading_layout).isShown()
                && !tab(others, 1).findViewById(R.id.loading_layout).isShown());
    }

    @Test
    public void othersDiariesNearAndRecommendedTakeLovesAndComments() throws Exception {
        AppDriver.signIn(newAccount(), "123456");
        send(cb -> NetController.getInstance().addDiary("别人的日记一", null, cb));
        send(cb -> NetController.getInstance().addDiary("别人的日记二", null, cb));
        AppDriver.signIn(phone, "123456");
        // This diary is posted last, so it would be the newest; rows 0 and 1 still being the other
        // account's shows that own diaries are left out of both tabs.
        send(cb -> NetController.getInstance().addDiary("我自己的日记", null, cb));

        FamilyActivity family = openFamily();
        // On the diaries tab the title-bar button leads to others' diaries, so confirm here opens
        // OthersDiariesActivity rather than the photos screen.
        click(family, R.id.tab2);
        confirm(family);
        OthersDiariesActivity others = follow(family, OthersDiariesActivity.class);
        loaded(others);
        for (int t = 0; t < 2; t++) {
            ListView rows = list(tab(others, t));
            assertEquals("别人的日记二", text(row(rows, 0), R.id.content));
            assertEquals("别人的日记一", text(row(rows, 1), R.id.content));
            // Others' lists hide the add button that the own tabs show.
            assertEquals(View.GONE, addButton(tab(others, t)).getVisibility());
        }

        click(others, R.id.tab2);
        // Tapping tab2 must move the pager to page 1, the recommended list used next.
        assertEquals(1, ((ViewPager) others.findViewById(R.id.view_pager)).getCurrentItem());
        View recommended = row(list(tab(others, 1)), 0);
        recommended.findViewById(R.id.love_layout).performClick();
        // Waits on the very view that was clicked, whose love count changes in place.
        waitUntil(() -> "1".equals(text(recommended, R.id.love_text)));
        // A freshly bound row shows that the adapter's item changed as well, not only the tapped
        // view.
        assertEquals("1", text(row(list(tab(others, 1)), 0), R.id.love_text));   // bound again
        assertEquals(1, api("api.user.diary.recommend").getJSONArray("diaryList").getJSONObject(0).getInt("loveNum"));

        ListView near = list(tab(others, 0));
        // Near row 1 is the older diary, which nothing has loved yet; the recommended love went to
        // the newer one, so this count goes from 0 to 1 on its own.
        View nearRow = row(near, 1);
        nearRow.findViewById(R.id.love_layout).performClick();
        waitUntil(() -> "1".equals(text(nearRow, R.id.love_text)));
        assertEquals("1", text(row(near, 1), R.id.love_text));
        row(near, 0).findViewById(R.id.comment_layout).performClick();
        AddDiaryCommentActivity comment = follow(others, AddDiaryCommentActivity.class);
        // The comment screen's list starts with the diary itself as row 0.
        assertEquals("别人的日记二", text(row(list(comment.getWindow().getDecorView()), 0), R.id.content));
        input(comment).setText("加油！");
        confirm(comment);
        toast("发布成功");
        // Robolectric does not pass results back between activities by itself, so the comment
        // screen's result code is delivered to the others' screen by hand before the near list's
        // comment count is awaited.
        shadowOf(others).receiveResult(comment.getIntent(), shadowOf(comment).getResultCode(), null);
        waitUntil(() -> "1".equals(text(row(near, 0), R.id.comment_text)));
    }

    @Test
    public void othersPhotosNearAndRecommendedOpenTheirComments() throws Exception {
        String pic = picture("others.png");
        AppDriver.signIn(newAccount(), "123456");
        send(cb -> NetController.getInstance().addPhoto("别人的照片", pic, cb));
        AppDriver.signIn(phone, "123456");
        send(cb -> NetController.getInstance().addPhoto("我的照片", pic, cb));

        FamilyActivity family = openFamily();
        confirm(family);
        OthersPhotosActivity others = follow(family, OthersPhotosActivity.class);
        loaded(others);
        for (int t = 0; t < 2; t++) {
            // Row 0 of each grid is the other account's photo; the own photo was posted later and
            // is newer, so its absence from row 0 shows that own photos are excluded.
            assertEquals("别人的照片", text(row(grid(others, t), 0), R.id.txt));
            assertEquals(View.GONE, addButton(tab(others, t)).getVisibility());
        }
        click(others, R.id.tab2);
        // A cell of the recommended grid opens that photo's comment screen, whose first row is the
        // photo.
        row(grid(others, 1), 0).performClick();
        AddPhotoCommentActivity comments = follow(others, AddPhotoCommentActivity.class);
        ListView list = list(comments.getWindow().getDecorView());
        waitUntil(() -> !comments.findViewById(R.id.loading_layout).isShown());
        assertEquals("别人的照片", text(row(list, 0), R.id.content));
    }

    @Test
    public void othersDiaryPagesThatFailedComeOnTheNextPull() throws Exception {
        AppDriver.signIn(newAccount(), "123456");
        // Eleven diaries are one more than a page of 10, so page 2 holds exactly one.
        for (int i = 1; i <= 11; i++) {
            String content = "别人的第" + i + "篇";
            send(cb -> NetController.getInstance().addDiary(content, null, cb));
        }
        AppDriver.signIn(phone, "123456");
        // The server's first entry of page 2 at page size 10 is what the screens must show at row
        // 10 after loading more.
        String second = api("api.user.diary.recommend", "page", "2", "pageSize", "10")
                .getJSONArray("diaryList").getJSONObject(0).getString("content");
        FamilyActivity family = openFamily();
        click(family, R.id.tab2);
        confirm(family);
        OthersDiariesActivity others = follow(family, OthersDiariesActivity.class);
        loaded(others);
        for (int t = 0; t < 2; t++) {
            View pulled = tab(others, t).findViewById(R.id.pull_to_refresh_list);
            ListView rows = list(tab(others, t));
            // After failedPullUp, an ordinary pull-up must still fetch page 2, so a failed attempt
            // may neither skip that page nor stop the paging.
            failedPullUp(server, pulled);
            pull(pulled, false);
            // More than 10 rows means page 2 was appended; row 10 is its first entry.
            waitUntil(() -> count(rows) > 10);
            assertEquals(second, text(row(rows, 10), R.id.content));
        }
    }
}
