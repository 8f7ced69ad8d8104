/*
 * Drives the family screen itself: switching its two pager tabs and the own photos tab's paging,
 * posting, deleting and commenting. Every test starts signed in with an empty account from
 * FamilyTestBase and mostly posts its data through send before opening the screen. Each input that
 * should be refused is checked twice: first the toast, then, after settle, that the server's call
 * count for that method has not moved. Server state is read back with api once the UI has caught
 * up, and files are fetched with get.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.click;
import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.lastToast;
import static com.dalnotra.qob.AppDriver.pull;
import static com.dalnotra.qob.AppDriver.settle;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.dalnotra.qob.activities.AddPhotoActivity;
import com.dalnotra.qob.activities.AddPhotoCommentActivity;
import com.dalnotra.qob.activities.FamilyActivity;
import com.dalnotra.qob.activities.OthersDiariesActivity;
import com.dalnotra.qob.activities.OthersPhotosActivity;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.utils.DateUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The family screen's tabs and the user's own photos: list, post, delete, comments. */
@RunWith(RobolectricTestRunner.class)
public class FamilyPhotosTest extends FamilyTestBase {

    @Test
    public void tabsSwitchByTapAndSwipeAndTheTitleBarOpensOthers() {
        FamilyActivity family = openFamily();
        ViewPager pager = (ViewPager) family.findViewById(R.id.view_pager);
        // The photos tab starts selected, and the title-bar button is labelled for others' photos.
        assertTrue(family.findViewById(R.id.tab1).isSelected());
        assertEquals("他人照片", text(family, R.id.txt_title_right));

        // Tapping tab2 must move the pager and swap both the tab selection and the title-bar
        // label.
        click(family, R.id.tab2);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(family.findViewById(R.id.tab2).isSelected());
        assertFalse(family.findViewById(R.id.tab1).isSelected());
        assertEquals("他人日记", text(family, R.id.txt_title_right));
        // On the diaries tab, confirm must open others' diaries; the family screen stays behind to
        // be dragged next.
        confirm(family);
        follow(family, OthersDiariesActivity.class);

        // A fake drag of 80% of the width to the right pulls the previous page in, so from page 1
        // it lands on page 0; settle lets the pager finish scrolling before the page is read.
        pager.beginFakeDrag();
        pager.fakeDragBy(pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        settle();
        // A swipe must update the selection and the label just as a tap does, and the title-bar
        // button then opens others' photos.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(family.findViewById(R.id.tab1).isSelected());
        assertEquals("他人照片", text(family, R.id.txt_title_right));
        confirm(family);
        follow(family, OthersPhotosActivity.class);
    }

    @Test
    public void myPhotosShowTheEmptyMessageThenPageByTwelve() throws Exception {
        FamilyActivity family = openFamily();
        // An account with no photos shows the empty layout with its message.
        assertTrue(tab(family, 0).findViewById(R.id.no_data_layout).isShown());
        assertEquals("您还未添加照片", text(tab(family, 0), R.id.no_data_layout));

        String pic = picture("grid.png");
        // Thirteen photos at 12 per page: page 1 holds 照片13 down to 照片2, page 2 only 照片1, and a
        // third request finds nothing.
        for (int i = 1; i <= 13; i++) {
            String title = "照片" + i;
            send(cb -> NetController.getInstance().addPhoto(title, pic, cb));
        }
        // Opened again so that the first load includes the new photos; the first FamilyActivity
        // loaded the empty list.
        FamilyActivity again = openFamily();
        GridView cells = grid(again, 0);
        View pull = tab(again, 0).findViewById(R.id.pull_refresh_grid);
        assertEquals(12, count(cells));
        assertEquals("照片13", text(row(cells, 0), R.id.txt));
        // pull with false loads the next page.
        pull(pull, false);
        waitUntil(() -> count(cells) == 13);
        assertEquals("照片1", text(row(cells, 12), R.id.txt));
        pull(pull, false);
        // Once a load comes back empty, the screen shows its no-more toast.
        toast("没有更多了");
        // After that toast a further pull-up must send no request: the count taken here must match
        // the one taken after settle.
        int asked = server.calls("api.user.photo.list");
        pull(pull, false);
        settle();
        assertEquals(asked, server.calls("api.user.photo.list"));
        // pull with true reloads from page 1, so the grid drops back to 12.
        pull(pull, true);
        waitUntil(() -> count(cells) == 12);
    }

    @Test
    public void postAPickedPictureWithATitleThenShareItToWeChat() throws Exception {
        // The file must exist before the picker opens, since the picker scans the Pictures folder.
        picture("post.png");
        FamilyActivity family = openFamily();
        addButton(tab(family, 0)).performClick();
        AddPhotoActivity add = follow(family, AddPhotoActivity.class);
        assertEquals("发布照片", text(add, R.id.center_text));
        // The date field starts at today's date.
        assertEquals(DateUtils.getCurrentDate(), text(add, R.id.date));
        settle();
        // Counted before the two refused attempts, so the check after settle shows that neither
        // sent an add call.
        int posted = server.calls("api.user.photo.add");
        // Confirming with no picture is stopped on the screen with a toast.
        confirm(add);
        assertEquals("请选择照片", lastToast());

        click(add, R.id.img);
        MultiImageSelectorActivity picker = follow(add, MultiImageSelectorActivity.class);
        // The picker's views are reached by position: child 1 of its content root is the image
        // list, and child 2 is the button clicked to finish picking.
        ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView images = (ListView) pickerRoot.getChildAt(1);
        // Only the item equal to post.png is clicked, so other files in the folder stay
        // unselected.
        for (int i = 0; i < images.getCount(); i++) {
            if ("post.png".equals(images.getItemAtPosition(i))) {
                images.performItemClick(null, i, i);
            }
        }
        pickerRoot.getChildAt(2).performClick();
        // Robolectric does not route the picker's result back, so its code and result intent are
        // handed to the add screen by hand.
        shadowOf(add).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        confirm(add);
        // With a picture but no title, posting is refused on the screen.
        assertEquals("内容不能为空", lastToast());
        settle();
        assertEquals(posted, server.calls("api.user.photo.add"));

        AppDriver.type(add, R.id.title, "宝宝的新帽子");
        confirm(add);
        toast("发布成功");
        // A successful post opens a share dialog, taken as the latest dialog shown.
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("是否将宝宝信息发送到微信朋友圈？", text(share.getWindow().getDecorView(), R.id.txt_content));
        // Counted before the dialog's confirm button, so exactly one new request must follow it.
        int sent = shares();
        share.findViewById(R.id.btn_datetime_sure).performClick();
        // Confirming the share also finishes the add screen.
        assertTrue(add.isFinishing());
        assertEquals(sent + 1, shares());
        // The new request sits at index sent, the first one after the earlier count.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getSentRequests().get(sent);
        assertEquals(1, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);

        // The family grid, left open behind the add screen, must show the new photo without being
        // reopened, and its empty layout must go.
        GridView cells = grid(family, 0);
        waitUntil(() -> count(cells) == 1);
        assertEquals("宝宝的新帽子", text(row(cells, 0), R.id.txt));
        assertFalse(tab(family, 0).findViewById(R.id.no_data_layout).isShown());
        JSONObject photo = api("api.user.photo.list", "page", "1", "pageSize", "12")
                .getJSONArray("userPhotoList").getJSONObject(0);
        // The stored file is fetched through get, which maps the photo's server URL onto the local
        // server.
        byte[] kept = get(photo.getString("photo"));
        assertEquals((byte) 0xFF, kept[0]);
        assertEquals((byte) 0xD8, kept[1]);
    }

    @Test
    public void longPressDeletesAPhoto() throws Exception {
        String pic = picture("gone.png");
        send(cb -> NetController.getInstance().addPhoto("要删的照片", pic, cb));
        FamilyActivity family = openFamily();
        GridView cells = grid(family, 0);
        assertEquals(1, count(cells));
        // A long press on the only cell opens a dialog whose delete button removes it.
        row(cells, 0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.delete).performClick();
        // The dialog closes as soon as delete is tapped, before the toast that follows the
        // server's answer.
        assertFalse(dialog.isShowing());
        toast("删除照片成功");
        // With the last photo gone, the grid falls back to the empty layout, and the server's list
        // is empty too.
        waitUntil(() -> tab(family, 0).findViewById(R.id.no_data_layout).isShown());
        assertEquals(0, api("api.user.photo.list").getJSONArray("userPhotoList").length());
    }

    @Test
    public void aPhotoShowsAboveItsCommentsAndTakesANewOne() throws Exception {
        String pic = picture("hat.png");
        send(cb -> NetController.getInstance().addPhoto("看我的新帽子", pic, cb));
        FamilyActivity family = openFamily();
        row(grid(family, 0), 0).performClick();
        AddPhotoCommentActivity comments = follow(family, AddPhotoCommentActivity.class);
        waitUntil(() -> !comments.findViewById(R.id.loading_layout).isShown());
        assertEquals("发布照片评论", text(comments, R.id.center_text));
        ListView list = list(comments.getWindow().getDecorView());
        // With no comments, the list holds only the photo's own row, which shows its title and
        // image.
        assertEquals(1, count(list));
        View header = row(list, 0);
        assertEquals("看我的新帽子", text(header, R.id.content));
        assertEquals(View.VISIBLE, header.findViewById(R.id.image).getVisibility());

        // Counted before the empty submit, so the check after settle shows that nothing was sent.
        int sent = server.calls("api.user.photo.comment");
        confirm(comments);
        assertEquals("内容不能为空", lastToast());
        settle();
        assertEquals(sent, server.calls("api.user.photo.comment"));

        input(comments).setText("真可爱！");
        confirm(comments);
        // Two rows means the new comment was appended after the photo's row; the box is then
        // cleared, and the row shows the signed-in user's nickname.
        waitUntil(() -> count(list) == 2);
        assertEquals("发布成功", lastToast());
        assertEquals("", input(comments).getText().toString());
        assertEquals(myName(), text(row(list, 1), R.id.name));
        assertEquals("真可爱！", text(row(list, 1), R.id.content));
        // The photo's id is read from the server so its comment list can be fetched; the new
        // comment must be the first entry there.
        String id = api("api.user.photo.list").getJSONArray("userPhotoList").getJSONObject(0).getString("id");
        assertEquals("真可爱！", api("api.user.photo.commentList", "photoId", id)
                .getJSONArray("photoComment").getJSONObject(0).getString("comment"));
    }
}
