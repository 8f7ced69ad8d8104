/*
 * Tests the expert screens opened from Home's left3 tile. These are the doctor list, a doctor's
 * page and posting a question with or without pictures. They also cover the question search, the
 * user's own questions, a question's page and its photo pager. Lists reuse the
 * ContentActivitiesTest helpers, and text, html and find read what screens show. Later tests cover
 * failed requests, questions posted again after a failure, and a slow search reply arriving after
 * a newer one.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.lastToast;
import static com.dalnotra.qob.AppDriver.pull;
import static com.dalnotra.qob.AppDriver.texts;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static com.dalnotra.qob.ContentActivitiesTest.loadedList;
import static com.dalnotra.qob.ContentActivitiesTest.row;
import static com.dalnotra.qob.ContentActivitiesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotra.qob.activities.AddWenZhenActivity;
import com.dalnotra.qob.activities.DoctorInfoActivity;
import com.dalnotra.qob.activities.FamilyDoctorActivity;
import com.dalnotra.qob.activities.MyWenZhenListActivity;
import com.dalnotra.qob.activities.PhotosViewPagerActivity;
import com.dalnotra.qob.activities.WenZhenInfoActivity;
import com.dalnotra.qob.activities.WenZhenListActivity;
import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.network.model.PhotoListProtocol;
import com.dalnotra.qob.server.ApiServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** 育儿专家: doctors, asking one, searching questions, my questions and one question. */
@RunWith(RobolectricTestRunner.class)
public class ContentDoctorsTest {

    /**
     * A fresh server for every test.
     */
    private ApiServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
    }

    private FamilyDoctorActivity openDoctors(String phone) {
        return AppDriver.openFromHome(server, phone, R.id.left3, FamilyDoctorActivity.class);
    }

    /**
     * The doctor screen counts as loaded once its title shows the doctor's name.
     */
    private DoctorInfoActivity openDoctor(String phone, String name) {
        FamilyDoctorActivity doctors = openDoctors(phone);
        row(loadedList(doctors.getWindow().getDecorView()), name).performClick();
        DoctorInfoActivity doctor = follow(doctors, DoctorInfoActivity.class);
        waitUntil(() -> name.equals(text(doctor, R.id.center_text)));
        return doctor;
    }

    /**
     * The doctor list's right title button opens the question search.
     */
    private WenZhenListActivity openSearch(String phone) {
        FamilyDoctorActivity doctors = openDoctors(phone);
        doctors.findViewById(R.id.txt_title_right).performClick();
        return follow(doctors, WenZhenListActivity.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page a WebView was given, as it was given: loadData would take it as URL-encoded ASCII. */
    static String html(View webView) {
        // Fails if loadData was used. Otherwise returns exactly the data passed to
        // loadDataWithBaseURL.
        assertNull(shadowOf((WebView) webView).getLastLoadData());
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    static <T extends View> T find(View view, Class<T> cls) {
        // Depth-first and parent before children: returns the first view of the class, or null if
        // there is none.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void doctorListPagesOpensADoctorAndTheSearch() {
        // The first page has ten doctors and the second has two, so one pull-up makes twelve. The
        // next pull-up only shows the end toast.
        FamilyDoctorActivity doctors = openDoctors("13600000011");
        assertEquals("育儿专家", text(doctors, R.id.center_text));
        PullToRefreshListView list = loadedList(doctors.getWindow().getDecorView());
        assertEquals(10, rows(list).size());
        assertEquals("王丽华\n主任医师\n北京儿童医院\n擅长：\n婴幼儿喂养、生长发育评估\n", texts(rows(list).get(0)));
        pull(list, false);
        waitUntil(() -> rows(list).size() == 12);
        pull(list, false);
        waitUntil(() -> "已经到底了".equals(String.valueOf(lastToast())));
        assertEquals(12, rows(list).size());

        row(list, "李明").performClick();
        DoctorInfoActivity doctor = follow(doctors, DoctorInfoActivity.class);
        waitUntil(() -> "李明".equals(text(doctor, R.id.center_text)));
        // The doctor list's title-right button opens the question search.
        doctors.findViewById(R.id.txt_title_right).performClick();
        follow(doctors, WenZhenListActivity.class);
    }

    @Test
    public void doctorInfoShowsTheDoctorAndOnlyAnsweredQuestions() {
        // The doctor page lists only questions that have an answer.
        DoctorInfoActivity doctor = openDoctor("13600000012", "王丽华");
        assertEquals("王丽华\n主任医师\n儿科\n北京儿童医院\n擅长\n婴幼儿喂养、生长发育评估\n简介\n从事儿科临床工作二十余年。\n问问 2\n我要问问\n"
                + "宝宝八个月，夜里总醒来要奶，需要断夜奶吗？\n",
                texts(doctor.findViewById(R.id.main_layout)));
        ViewGroup asks = (ViewGroup) doctor.findViewById(R.id.ask_layout);
        assertEquals(1, asks.getChildCount());   // 85 has no answer yet
        assertTrue(html(asks.getChildAt(0).findViewById(R.id.answer)).contains("<p>八个月的宝宝可以逐步减少夜奶"));
        ImageView icon = (ImageView) doctor.findViewById(R.id.img);
        // The portrait loads asynchronously, so its drawable is awaited.
        waitUntil(() -> icon.getDrawable() != null);

        AppDriver.click(doctor, R.id.wen_zhen);
        AddWenZhenActivity ask = follow(doctor, AddWenZhenActivity.class);
        assertEquals("问问", text(ask, R.id.center_text));
    }

    @Test
    public void anEmptyQuestionIsRefusedATextOnlyOneIsPosted() {
        DoctorInfoActivity doctor = openDoctor("13600000013", "陈晓");
        AppDriver.click(doctor, R.id.wen_zhen);
        AddWenZhenActivity ask = follow(doctor, AddWenZhenActivity.class);
        // An empty question is refused on the tap. After settle the count is unchanged, which
        // shows nothing was posted.
        int posts = server.calls("api.doctor.addDoctorAsk");
        ask.findViewById(R.id.txt_title_right).performClick();
        assertEquals("内容不能为空", lastToast().toString());
        AppDriver.settle();
        assertEquals(posts, server.calls("api.doctor.addDoctorAsk"));

        AppDriver.type(ask, R.id.title, "宝宝不爱吃蔬菜怎么办？");
        ask.findViewById(R.id.txt_title_right).performClick();
        waitUntil(ask::isFinishing);
        assertEquals("发布成功", lastToast().toString());

        WenZhenListActivity search = openSearch("13600000013");
        PullToRefreshListView list = loadedList(search.getWindow().getDecorView());
        AppDriver.type(search, R.id.text_search, "不爱吃蔬菜");
        // The posted question is found by the search with its unanswered label and the doctor's
        // name.
        waitUntil(() -> rows(list).size() == 1 && texts(rows(list).get(0)).startsWith("宝宝不爱吃蔬菜怎么办？\n待回答\n陈晓"));
    }

    @Test
    public void askWithPicturesFromThePickerThenItIsInMyQuestions() throws Exception {
        // Six 64 by 48 PNGs are written to the public Pictures folder so the picker has more than
        // its limit to show.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (int i = 1; i <= 6; i++) {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "p" + i + ".png"));
        }
        DoctorInfoActivity doctor = openDoctor("13600000014", "张敏");
        AppDriver.click(doctor, R.id.wen_zhen);
        AddWenZhenActivity ask = follow(doctor, AddWenZhenActivity.class);
        AppDriver.click(ask, R.id.img);
        MultiImageSelectorActivity picker = follow(ask, MultiImageSelectorActivity.class);
        ListView choices = find(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < 6; i++) {
            // The sixth tap is refused with the limit toast, leaving five chosen.
            choices.performItemClick(null, i, i);
        }
        assertEquals("最多只能选择5张图片", lastToast().toString());
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        // The picker's result and data are handed back to the ask screen, which then shows one
        // thumbnail per picture.
        shadowOf(ask).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(5, ((ViewGroup) ask.findViewById(R.id.observer_content_layout)).getChildCount());

        AppDriver.type(ask, R.id.title, "宝宝夜里哭闹怎么办？");
        ask.findViewById(R.id.txt_title_right).performClick();
        waitUntil(ask::isFinishing);
        assertEquals("发布成功", lastToast().toString());

        // Reaches the user's own questions through the doctor's title button and then the search
        // screen's.
        doctor.findViewById(R.id.txt_title_right).performClick();
        WenZhenListActivity search = follow(doctor, WenZhenListActivity.class);
        search.findViewById(R.id.txt_title_right).performClick();
        MyWenZhenListActivity mine = follow(search, MyWenZhenListActivity.class);
        assertEquals("我的问问", text(mine, R.id.center_text));
        PullToRefreshListView list = loadedList(mine.getWindow().getDecorView());
        assertEquals(1, rows(list).size());
        assertTrue(texts(rows(list).get(0)).startsWith("宝宝夜里哭闹怎么办？\n待回答\n张敏\n主治医师"));
        pull(list, false);   // one short page: a pull-up adds nothing
        AppDriver.settle();
        assertEquals(1, rows(list).size());
        rows(list).get(0).performClick();
        WenZhenInfoActivity question = follow(mine, WenZhenInfoActivity.class);
        waitUntil(() -> "宝宝夜里哭闹怎么办？".equals(text(question, R.id.ask)));
        assertEquals(5, ((ViewGroup) question.findViewById(R.id.observer_content_layout)).getChildCount());
    }

    @Test
    public void searchFollowsTheKeyAndOpensTheQuestionAndItsDoctor() {
        // Typing a key reloads the list. The progress bar is hidden once the newer result is in,
        // and a pull-up on a single short page adds nothing.
        WenZhenListActivity search = openSearch("13600000015");
        assertEquals("发现", text(search, R.id.center_text));
        PullToRefreshListView list = loadedList(search.getWindow().getDecorView());
        AppDriver.type(search, R.id.text_search, "湿疹");
        waitUntil(() -> rows(list).size() == 1);
        assertEquals("脸上长了湿疹，可以用激素药膏吗？\n已回答\n李明\n副主任医师\n上海儿童医学中心\n", texts(rows(list).get(0)));
        AppDriver.type(search, R.id.text_search, "身高");
        waitUntil(() -> rows(list).size() == 1 && texts(rows(list).get(0)).startsWith("一岁宝宝身高72厘米偏矮吗？\n待回答\n王丽华"));
        assertEquals(View.GONE, search.findViewById(R.id.text_progress_bar).getVisibility());
        pull(list, false);
        AppDriver.settle();
        assertEquals(1, rows(list).size());

        // The row is kept so its doctor image can be tapped after the question screen opens.
        View row = rows(list).get(0);
        row.performClick();
        WenZhenInfoActivity question = follow(search, WenZhenInfoActivity.class);
        waitUntil(() -> "一岁宝宝身高72厘米偏矮吗？".equals(text(question, R.id.ask)));
        // An unanswered question without pictures hides both the answer and the picture section.
        assertEquals(View.GONE, question.findViewById(R.id.answer_info_layout).getVisibility());
        assertEquals(View.GONE, question.findViewById(R.id.observer_content_layout_father).getVisibility());

        row.findViewById(R.id.img).performClick();
        DoctorInfoActivity doctor = follow(search, DoctorInfoActivity.class);
        waitUntil(() -> "王丽华".equals(text(doctor, R.id.center_text)));
    }

    @Test
    public void noQuestionsYetShowsTheMessageThatOpensTheDoctors() {
        // A user without questions sees the no-data message, and tapping it opens the doctor list.
        WenZhenListActivity search = openSearch("13600000016");
        search.findViewById(R.id.txt_title_right).performClick();
        MyWenZhenListActivity mine = follow(search, MyWenZhenListActivity.class);
        waitUntil(() -> mine.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        assertEquals("点击前去在线专家咨询", text(mine, R.id.no_data_layout));
        AppDriver.click(mine, R.id.no_data_layout);
        follow(mine, FamilyDoctorActivity.class);
    }

    @Test
    public void aQuestionShowsDoctorAnswerAndPicturesThatOpenThePhotoPager() {
        // A question's page shows the doctor and the answer, and tapping a picture opens the
        // pager.
        WenZhenListActivity search = openSearch("13600000017");
        PullToRefreshListView list = loadedList(search.getWindow().getDecorView());
        AppDriver.type(search, R.id.text_search, "尿布疹");
        waitUntil(() -> rows(list).size() == 1);
        rows(list).get(0).performClick();
        WenZhenInfoActivity question = follow(search, WenZhenInfoActivity.class);
        waitUntil(() -> question.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        assertEquals("问问详情", text(question, R.id.center_text));
        assertEquals("李明\n副主任医师\n上海儿童医学中心\n宝宝屁股红了一片，是尿布疹吗？\n专家回答\n",
                texts(question.findViewById(R.id.main_layout)));
        assertTrue(html(question.findViewById(R.id.answer)).contains("<p>是尿布疹，勤换尿布"));
        ViewGroup pictures = (ViewGroup) question.findViewById(R.id.observer_content_layout);
        assertEquals(2, pictures.getChildCount());
        ImageView second = (ImageView) pictures.getChildAt(1).findViewById(R.id.img);
        waitUntil(() -> second.getDrawable() != null);

        pictures.getChildAt(1).performClick();
        PhotosViewPagerActivity pager = follow(question, PhotosViewPagerActivity.class);
        // The pager gets only the tapped picture, not both.
        PhotoListProtocol photos = (PhotoListProtocol) pager.getIntent().getSerializableExtra(PhotosViewPagerActivity.PROTOCOL_KEY);
        assertEquals(1, photos.list.size());
        assertEquals("http://api.example/files/ask-86-2.png", photos.list.get(0).photo);
        assertEquals("照片", text(pager, R.id.center_text));
        ViewGroup pages = (ViewGroup) pager.findViewById(R.id.view_pager);
        waitUntil(() -> pages.getChildCount() == 1 && ((ImageView) pages.getChildAt(0)).getDrawable() != null);
    }

    // ---- failures and late replies ----

    /** A pull-up while the server can't be reached, then one that works: the list grows to rows. */
    static void pullUpFailsThenWorks(ApiServer server, PullToRefreshListView list, int rows) {
        // Ends with the list at the given row count, so a failed page is fetched again on the next
        // pull.
        AppDriver.failedPullUp(server, list);
        pull(list, false);
        waitUntil(() -> rows(list).size() == rows);
    }

    /** Searches "分页问题1" (slow, three rows), then "分页问题2": the late reply is not shown. */
    private void aLateSearchReplyIsDropped(Activity screen, PullToRefreshListView list, String method) {
        // Replies for the first key are delayed 800 ms. That key matches three questions and the
        // second matches one, so seeing one row proves the late reply was dropped.
        int calls = server.calls(method);
        server.delay("key", "分页问题1", 800);
        try {
            AppDriver.type(screen, R.id.text_search, "分页问题1");
            // Idling lets the first search go out before the key changes.
            shadowOf(Looper.getMainLooper()).idle();
            AppDriver.type(screen, R.id.text_search, "分页问题2");
            waitUntil(() -> server.calls(method) == calls + 2);
            AppDriver.settle();
        } finally {
            // The delay is cleared so later searches are not slowed.
            server.delay("key", "分页问题1", 0);
        }
        assertEquals(1, rows(list).size());
        assertTrue(texts(rows(list).get(0)).startsWith("分页问题2\n"));
    }

    @Test
    public void doctorListPullUpAfterAFailedOneLoadsTheMissedPage() {
        PullToRefreshListView list = loadedList(openDoctors("13600000018").getWindow().getDecorView());
        pullUpFailsThenWorks(server, list, 12);
    }

    @Test
    public void questionListsPageAfterAFailedPullUpAndShowOnlyTheLatestSearch() {
        // Eleven questions are posted one at a time. Each waits for its reply, and onFail throws,
        // so every post is known to have succeeded. The one-element array lets the callback set a
        // flag the lambda can read.
        AppDriver.signInNew(server, "13600000019");
        for (int i = 1; i <= 11; i++) {
            String question = "分页问题" + i;
            boolean[] done = {false};
            NetController.getInstance().addWenZhen("72", question, new ArrayList<String>(), new BaseController.BaseCallBack<NormalProtocol>() {
                @Override
                public void onSuccess(NormalProtocol protocol) {
                    done[0] = true;
                }

                @Override
                public void onFail(NormalProtocol protocol, int errCode) {
                    throw new AssertionError(protocol.getErrorDetail());
                }
            });
            waitUntil(() -> done[0]);
        }
        WenZhenListActivity search = openSearch("13600000019");
        PullToRefreshListView all = loadedList(search.getWindow().getDecorView());
        // The common prefix matches all eleven: ten on the first page, the eleventh after a
        // pull-up.
        AppDriver.type(search, R.id.text_search, "分页问题");
        waitUntil(() -> rows(all).size() == 10);
        pullUpFailsThenWorks(server, all, 11);
        aLateSearchReplyIsDropped(search, all, "api.doctor.searchAsk");

        search.findViewById(R.id.txt_title_right).performClick();
        MyWenZhenListActivity mine = follow(search, MyWenZhenListActivity.class);
        PullToRefreshListView list = loadedList(mine.getWindow().getDecorView());
        // The user's own list pages the same way, ten then eleven, and also drops a late search
        // reply.
        assertEquals(10, rows(list).size());
        pullUpFailsThenWorks(server, list, 11);
        aLateSearchReplyIsDropped(mine, list, "api.doctor.myAsk");
    }

    @Test
    public void aQuestionThatFailsToPostIsPostedAgainFromTheErrorLayout() {
        // With the server down, the failed post shows the error layout and leaves no loading
        // fragment. Tapping that layout posts the question again.
        DoctorInfoActivity doctor = openDoctor("13600000020", "陈晓");
        AppDriver.click(doctor, R.id.wen_zhen);
        AddWenZhenActivity ask = follow(doctor, AddWenZhenActivity.class);
        AppDriver.type(ask, R.id.title, "宝宝几个月可以坐？");
        server.setDown(true);
        try {
            ask.findViewById(R.id.txt_title_right).performClick();
            waitUntil(() -> ask.findViewById(R.id.no_data_layout).isShown());
            AppDriver.settle();
        } finally {
            server.setDown(false);
        }
        assertNull(ask.getSupportFragmentManager().findFragmentByTag("loading"));
        AppDriver.click(ask, R.id.no_data_layout);
        waitUntil(ask::isFinishing);
        assertEquals("发布成功", lastToast().toString());
    }
}
