/*
 * Tests the diaries tab of FamilyActivity, reached by clicking tab2 and read afterwards as tab
 * index 1. Diaries are either created directly through NetController.addDiary via send, or written
 * on AddDiaryActivity. Each test checks both what the list shows and what the server holds, read
 * back through api("api.user.diary.list"). The list shows the newest diary first and pages by ten,
 * with a toast once nothing is left. Writing a diary can end in a text share request to WeChat,
 * which WXAPIFactory records. Loving, commenting, opening, long-press deleting and a retried
 * failed page are covered too, each reporting back to the family screen through an activity
 * result.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.click;
import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.lastToast;
import static com.dalnotra.qob.AppDriver.pull;
import static com.dalnotra.qob.AppDriver.settle;
import static com.dalnotra.qob.AppDriver.type;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static com.dalnotra.qob.AppDriver.failedPullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalnotra.qob.activities.AddDiaryActivity;
import com.dalnotra.qob.activities.AddDiaryCommentActivity;
import com.dalnotra.qob.activities.DiaryInfoActivity;
import com.dalnotra.qob.activities.FamilyActivity;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.utils.DateUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The user's own diaries: list, write, love, comment, read, delete. */
@RunWith(RobolectricTestRunner.class)
public class FamilyDiariesTest extends FamilyTestBase {

    /** The family screen on its diaries tab. */
    private FamilyActivity openDiaries() {
        FamilyActivity family = openFamily();
        // The button is tab2, but the content it shows is read with tab index 1 throughout.
        click(family, R.id.tab2);
        return family;
    }

    private JSONObject myDiary(int i) throws Exception {
        // Reads straight from the server, not the screen; index 0 is the newest diary, matching
        // the list's first row.
        return api("api.user.diary.list").getJSONArray("diaryList").getJSONObject(i);
    }

    @Test
    public void myDiariesShowTheEmptyMessageThenPageByTen() throws Exception {
        FamilyActivity family = openDiaries();
        // With no diaries yet the tab shows its empty message instead of a list.
        assertTrue(tab(family, 1).findViewById(R.id.no_data_layout).isShown());
        assertEquals("您还未添加日记", text(tab(family, 1), R.id.no_data_layout));

        // Eleven diaries make one more than a page, so a second pull-up has exactly one row to
        // add.
        for (int i = 1; i <= 11; i++) {
            String content = "日记" + i;
            send(cb -> NetController.getInstance().addDiary(content, null, cb));
        }
        // The screen is opened again because the one above loaded before these diaries existed.
        family = openDiaries();
        ListView rows = list(tab(family, 1));
        assertEquals(10, count(rows));
        View first = row(rows, 0);
        // Newest first: the eleventh diary heads the list, with no comments, no loves and no
        // picture.
        assertEquals("日记11", text(first, R.id.content));
        assertEquals("0", text(first, R.id.comment_text));
        assertEquals("0", text(first, R.id.love_text));
        assertEquals(View.GONE, first.findViewById(R.id.image).getVisibility());
        pull(tab(family, 1).findViewById(R.id.pull_to_refresh_list), false);
        waitUntil(() -> count(rows) == 11);
        // The appended row is the oldest diary, at index 10.
        assertEquals("日记1", text(row(rows, 10), R.id.content));
        pull(tab(family, 1).findViewById(R.id.pull_to_refresh_list), false);
        // A pull-up past the last page shows this toast instead of adding rows.
        toast("没有更多了");
    }

    @Test
    public void writeADiaryWithoutAPictureThenShareItsText() throws Exception {
        FamilyActivity family = openDiaries();
        addButton(tab(family, 1)).performClick();
        AddDiaryActivity add = follow(family, AddDiaryActivity.class);
        assertEquals("发布日记", text(add, R.id.center_text));
        assertEquals(DateUtils.getCurrentDate(), text(add, R.id.title));
        // The call count is taken first so the empty-content confirm can be shown to send no
        // request.
        int posted = server.calls("api.user.addDiary");
        confirm(add);
        assertEquals("内容不能为空", lastToast());
        // Lets pending work run before counting again, so a request sent late would still be
        // caught.
        settle();
        assertEquals(posted, server.calls("api.user.addDiary"));

        type(add, R.id.content, "今天宝宝第一次叫妈妈");
        confirm(add);
        toast("发布成功");
        // The result is set to OK before the share dialog appears, so the family list reloads
        // whichever button is chosen.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The number of share requests so far is also the index at which this diary's request will
        // land.
        int sent = shares();
        // The dialog's confirm button sends the share and finishes the writing screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_sure).performClick();
        assertTrue(add.isFinishing());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(sent);
        assertEquals("日记", req.message.title);
        assertEquals("今天宝宝第一次叫妈妈", ((WXTextObject) req.message.mediaObject).text);
        // The request's scene must be 1.
        assertEquals(1, req.scene);

        // Delivering the result to the family screen makes it reload, which the wait for one row
        // confirms.
        shadowOf(family).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        ListView rows = list(tab(family, 1));
        waitUntil(() -> count(rows) == 1);
        assertEquals("今天宝宝第一次叫妈妈", text(row(rows, 0), R.id.content));
        // Without a picture the server stores no image for the diary.
        assertEquals("", myDiary(0).getString("image"));
    }

    @Test
    public void writeADiaryWithAPictureUploadsIt() throws Exception {
        String pic = picture("diary.png");
        FamilyActivity family = openDiaries();
        addButton(tab(family, 1)).performClick();
        AddDiaryActivity add = follow(family, AddDiaryActivity.class);
        // Clicking the image starts a picker, which the test answers with a select_result list
        // holding one file path.
        click(add, R.id.img);
        Intent picker = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(pic))));
        type(add, R.id.content, "带照片的日记");
        confirm(add);
        toast("发布成功");
        int sent = shares();
        // Cancelling the share still finishes the screen but sends no request, so the count stays
        // the same.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_cancel).performClick();
        assertTrue(add.isFinishing());
        assertEquals(sent, shares());

        shadowOf(family).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        ListView rows = list(tab(family, 1));
        waitUntil(() -> count(rows) == 1);
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.image).getVisibility());
        // The stored image is fetched by the path the server returned, and its first two bytes
        // must match.
        byte[] kept = get(myDiary(0).getString("image"));
        assertEquals((byte) 0xFF, kept[0]);
        assertEquals((byte) 0xD8, kept[1]);
    }

    @Test
    public void lovingADiaryCountsItOnScreenAndOnTheServer() throws Exception {
        send(cb -> NetController.getInstance().addDiary("值得一赞", null, cb));
        FamilyActivity family = openDiaries();
        View first = row(list(tab(family, 1)), 0);
        first.findViewById(R.id.love_layout).performClick();
        waitUntil(() -> "1".equals(text(first, R.id.love_text)));
        // A freshly bound row shows the count too, so it lives in the adapter's data and not only
        // on the clicked view.
        assertEquals("1", text(row(list(tab(family, 1)), 0), R.id.love_text));   // bound again
        assertEquals(1, myDiary(0).getInt("loveNum"));
        // The server records the lover by the user's name.
        assertEquals(myName(), myDiary(0).getString("loveUser"));
    }

    @Test
    public void commentingShowsTheDiaryAboveItsComments() throws Exception {
        send(cb -> NetController.getInstance().addDiary("等你来评论", null, cb));
        FamilyActivity family = openDiaries();
        ListView rows = list(tab(family, 1));
        row(rows, 0).findViewById(R.id.comment_layout).performClick();
        AddDiaryCommentActivity comment = follow(family, AddDiaryCommentActivity.class);
        // The comment screen loads the diary first, so the test waits for its loading layout to
        // hide.
        waitUntil(() -> !comment.findViewById(R.id.loading_layout).isShown());
        assertEquals("发布日记评论", text(comment, R.id.center_text));
        ListView list = list(comment.getWindow().getDecorView());
        // The diary sits above the comments as a header, so row 0 is the diary itself.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("等你来评论", text(row(list, 0), R.id.content));
        confirm(comment);
        // An empty comment is refused with a toast before anything is posted.
        assertEquals("内容不能为空", lastToast());

        input(comment).setText("写得真好");
        confirm(comment);
        toast("发布成功");
        assertTrue(comment.isFinishing());
        // The comment screen's result code is passed back so the family list reloads its comment
        // count.
        shadowOf(family).receiveResult(comment.getIntent(), shadowOf(comment).getResultCode(), null);
        waitUntil(() -> "1".equals(text(row(rows, 0), R.id.comment_text)));

        row(rows, 0).findViewById(R.id.comment_layout).performClick();
        AddDiaryCommentActivity again = follow(family, AddDiaryCommentActivity.class);
        ListView list2 = list(again.getWindow().getDecorView());
        // Opened again, the list holds the diary header plus the one new comment.
        waitUntil(() -> count(list2) == 2);
        assertEquals("等你来评论", text(row(list2, 0), R.id.content));
        assertEquals(myName(), text(row(list2, 1), R.id.name));
        assertEquals("写得真好", text(row(list2, 1), R.id.content));
    }

    @Test
    public void aDiaryOpensWithItsLovesAndComments() throws Exception {
        send(cb -> NetController.getInstance().addDiary("可以细看的日记", null, cb));
        // The newest diary's id lets the comment and love be added through NetController without
        // the screen.
        String id = myDiary(0).getString("id");
        send(cb -> NetController.getInstance().addDiaryComment(id, "第一条评论", cb));
        send(cb -> NetController.getInstance().loveDiary(id, cb));
        FamilyActivity family = openDiaries();
        row(list(tab(family, 1)), 0).performClick();
        DiaryInfoActivity info = follow(family, DiaryInfoActivity.class);
        ListView list = (ListView) info.findViewById(R.id.pull_to_refresh_list);
        // Two rows: the diary header and its one comment.
        waitUntil(() -> count(list) == 2);
        assertEquals("查看日记", text(info, R.id.center_text));
        View header = row(list, 0);
        assertEquals("可以细看的日记", text(header, R.id.content));
        // The love area shows because the diary has a love, and it names who gave it.
        assertEquals(View.VISIBLE, header.findViewById(R.id.love_layout).getVisibility());
        assertEquals(myName(), text(header, R.id.love_user));
        assertEquals("第一条评论", text(row(list, 1), R.id.content));
    }

    @Test
    public void longPressDeletesADiary() throws Exception {
        send(cb -> NetController.getInstance().addDiary("要删的日记", null, cb));
        FamilyActivity family = openDiaries();
        row(list(tab(family, 1)), 0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.delete).performClick();
        // The dialog closes on the click, before the server's reply produces the toast.
        assertFalse(dialog.isShowing());
        toast("删除日记成功");
        waitUntil(() -> tab(family, 1).findViewById(R.id.no_data_layout).isShown());
        // The server's list is empty too, so the diary was deleted and not only hidden.
        assertEquals(0, api("api.user.diary.list").getJSONArray("diaryList").length());
    }

    @Test
    public void aDiaryPageThatFailedComesOnTheNextPull() throws Exception {
        for (int i = 1; i <= 11; i++) {
            String content = "日记" + i;
            send(cb -> NetController.getInstance().addDiary(content, null, cb));
        }
        FamilyActivity family = openDiaries();
        View pulled = tab(family, 1).findViewById(R.id.pull_to_refresh_list);
        // The failed pull-up leaves ten rows; the next pull must bring the eleventh, the oldest
        // diary.
        failedPullUp(server, pulled);
        pull(pulled, false);
        waitUntil(() -> count(list(tab(family, 1))) == 11);
        assertEquals("日记1", text(row(list(tab(family, 1)), 10), R.id.content));
    }
}
