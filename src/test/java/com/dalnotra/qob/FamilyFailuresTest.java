/*
 * Tests what the family screens show when a call fails. A refused call such as a second love or a
 * delete of a photo already gone shows the server's message as a toast. A token set to "stale"
 * makes loads and posts fail, and server.setDown makes the server unreachable; both leave a
 * tap-to-retry layout in place of the content. After the token or server is restored, tapping the
 * retry must load the content again. Several tests also check that no progress fragment tagged
 * "loading" is left open after a failure.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.pull;
import static com.dalnotra.qob.AppDriver.type;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.dalnotra.qob.activities.AddDiaryActivity;
import com.dalnotra.qob.activities.AddDiaryCommentActivity;
import com.dalnotra.qob.activities.AddPhotoCommentActivity;
import com.dalnotra.qob.activities.BaseActivity;
import com.dalnotra.qob.activities.FamilyActivity;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.user.UserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What the family screens show when the server refuses or fails a call. */
@RunWith(RobolectricTestRunner.class)
public class FamilyFailuresTest extends FamilyTestBase {

    @Test
    public void aSecondLoveAndAStaleDeleteShowTheServersText() throws Exception {
        send(cb -> NetController.getInstance().addDiary("只能赞一次", null, cb));
        String diary = api("api.user.diary.list").getJSONArray("diaryList").getJSONObject(0).getString("id");
        // The diary is loved once through the API, so the love clicked on screen is a second one.
        send(cb -> NetController.getInstance().loveDiary(diary, cb));
        String pic = picture("stale.png");
        send(cb -> NetController.getInstance().addPhoto("已被删掉的照片", pic, cb));
        String photo = api("api.user.photo.list").getJSONArray("userPhotoList").getJSONObject(0).getString("id");

        FamilyActivity family = openFamily();
        row(list(tab(family, 1)), 0).findViewById(R.id.love_layout).performClick();
        toast("您已经赞过了");
        // The refused second love leaves the server's count at one.
        assertEquals(1, api("api.user.diary.list").getJSONArray("diaryList").getJSONObject(0).getInt("loveNum"));

        // The long-press opens the photo's delete dialog; deleting the photo through the API
        // before confirming makes the screen's delete target a photo that no longer exists.
        row(grid(family, 0), 0).performLongClick();
        api("api.user.photo.delete", "ids", photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        toast("照片不存在");
    }

    @Test
    public void aStaleSessionShowsTheRetryWhichReloads() {
        // The real token is kept so it can be restored before the retry.
        String token = UserHelper.getInstance().getToken();
        UserHelper.getInstance().setToken("stale");
        FamilyActivity family = openFamily();
        // Both tabs show the retry text, photos at index 0 and diaries at index 1.
        for (int t = 0; t < 2; t++) {
            assertEquals("加载失败，点击重试", text(tab(family, t), R.id.no_data_layout));
        }

        addButton(tab(family, 1)).performClick();
        AddDiaryActivity add = follow(family, AddDiaryActivity.class);
        type(add, R.id.content, "发不出去的日记");
        confirm(add);
        // The writing screen hides its form and shows the retry layout when the post is refused.
        waitUntil(() -> add.findViewById(R.id.no_data_layout).isShown());
        assertEquals("加载失败，点击重试", text(add, R.id.no_data_layout));
        assertFalse(add.findViewById(R.id.main_layout).isShown());

        UserHelper.getInstance().setToken(token);
        // With the real token back, the retry on the photos tab reloads it; no photos exist, so
        // the empty message shows.
        View retry = tab(family, 0).findViewById(R.id.no_data_layout);
        retry.performClick();
        waitUntil(() -> "您还未添加照片".equals(text(tab(family, 0), R.id.no_data_layout)));
    }

    @Test
    public void aFailedCommentClosesTheProgressAndShowsTheRetry() throws Exception {
        String pic = picture("lost.png");
        send(cb -> NetController.getInstance().addPhoto("评论发不出去", pic, cb));
        FamilyActivity family = openFamily();
        row(grid(family, 0), 0).performClick();
        AddPhotoCommentActivity comments = follow(family, AddPhotoCommentActivity.class);
        waitUntil(() -> !comments.findViewById(R.id.loading_layout).isShown());

        // The token goes stale only after the comment screen loaded, so only the post fails.
        UserHelper.getInstance().setToken("stale");
        input(comments).setText("好看");
        confirm(comments);
        waitUntil(() -> comments.findViewById(R.id.no_data_layout).isShown());
        AppDriver.settle();
        assertNull(comments.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    /**
     * Settles first so pending fragment work finishes, then requires that no fragment tagged
     * "loading" remains.
     */
    private static void noProgress(BaseActivity activity) {
        AppDriver.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
    }

    @Test
    public void aFailedDiaryCommentsPageComesOnTheNextPullAndAFailedPostClosesTheProgress() throws Exception {
        send(cb -> NetController.getInstance().addDiary("评论很多的日记", null, cb));
        String diary = api("api.user.diary.list").getJSONArray("diaryList").getJSONObject(0).getString("id");
        // Eleven comments against a first load of eleven rows means the header plus ten comments,
        // leaving one for the pull-up.
        for (int i = 0; i < 11; i++) {
            api("api.user.diary.comment", "diaryId", diary, "comment", "评论" + i);
        }
        FamilyActivity family = openFamily();
        row(list(tab(family, 1)), 0).findViewById(R.id.comment_layout).performClick();
        AddDiaryCommentActivity comments = follow(family, AddDiaryCommentActivity.class);
        View pulled = comments.findViewById(R.id.pull_to_refresh_list);
        ListView list = list(comments.getWindow().getDecorView());
        waitUntil(() -> count(list) == 11);   // the diary above its comments
        AppDriver.failedPullUp(server, pulled);
        pull(pulled, false);
        waitUntil(() -> count(list) == 12);
        // The oldest comment arrives last, at index 11 below the header.
        assertEquals("评论0", text(row(list, 11), R.id.content));

        // The finally brings the server back even if the wait fails, so the retry below can reach
        // it.
        server.setDown(true);
        try {
            input(comments).setText("发不出去");
            confirm(comments);
            waitUntil(() -> comments.findViewById(R.id.no_data_layout).isShown());
        } finally {
            server.setDown(false);
        }
        noProgress(comments);
        comments.findViewById(R.id.no_data_layout).performClick();   // 加载失败，点击重试
        // The retry reloads the comments and the main layout returns.
        waitUntil(() -> comments.findViewById(R.id.main_layout).isShown());
    }

    @Test
    public void aFailedPhotoCommentsPageComesOnTheNextPullAndAFailedReloadClosesTheProgress() throws Exception {
        String pic = picture("many.png");
        send(cb -> NetController.getInstance().addPhoto("评论很多的照片", pic, cb));
        String photo = api("api.user.photo.list").getJSONArray("userPhotoList").getJSONObject(0).getString("id");
        // Here the first load shows 101 rows, the photo header plus a hundred comments, so one
        // comment is left for the pull-up.
        for (int i = 0; i < 101; i++) {
            api("api.user.photo.comment", "photoId", photo, "comment", "评论" + i);
        }
        FamilyActivity family = openFamily();
        row(grid(family, 0), 0).performClick();
        AddPhotoCommentActivity comments = follow(family, AddPhotoCommentActivity.class);
        View pulled = comments.findViewById(R.id.pull_to_refresh_list);
        ListView list = list(comments.getWindow().getDecorView());
        waitUntil(() -> count(list) == 101);   // the photo above its comments
        AppDriver.failedPullUp(server, pulled);
        pull(pulled, false);
        waitUntil(() -> count(list) == 102);

        // The post goes out signed in; the list it reloads afterwards is refused.
        String token = UserHelper.getInstance().getToken();
        input(comments).setText("最后一条");
        confirm(comments);
        // The token goes stale right after confirming, so only the reload that follows the post
        // carries it.
        UserHelper.getInstance().setToken("stale");
        try {
            // The success toast shows the post went through before the reload failed.
            toast("发布成功");
            waitUntil(() -> comments.findViewById(R.id.no_data_layout).isShown());
        } finally {
            // Restored in finally so a failed wait still leaves the real token for the retry.
            UserHelper.getInstance().setToken(token);
        }
        noProgress(comments);
        // The retry now carries the real token, so the reload succeeds.
        comments.findViewById(R.id.no_data_layout).performClick();   // 加载失败，点击重试
        waitUntil(() -> comments.findViewById(R.id.main_layout).isShown());
    }
}
