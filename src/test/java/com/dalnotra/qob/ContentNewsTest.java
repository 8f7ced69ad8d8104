/*
 * Robolectric tests drive the news-and-information screen, opened from home against the ApiServer
 * that startServer supplies before every test. They check that the news tab and a channel's item
 * list first show ten rows and grow to twelve on one pull-up. They also check that a row opens a
 * detail screen whose title, date and HTML body come from the server. Row, text and web-content
 * helpers are borrowed from ContentActivitiesTest and ContentDoctorsTest. Two tests check that a
 * page whose pull-up failed arrives on the next pull rather than being skipped.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.lastToast;
import static com.dalnotra.qob.AppDriver.failedPullUp;
import static com.dalnotra.qob.AppDriver.pull;
import static com.dalnotra.qob.AppDriver.texts;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static com.dalnotra.qob.ContentActivitiesTest.loadedList;
import static com.dalnotra.qob.ContentActivitiesTest.row;
import static com.dalnotra.qob.ContentActivitiesTest.rows;
import static com.dalnotra.qob.ContentActivitiesTest.tabList;
import static com.dalnotra.qob.ContentDoctorsTest.html;
import static com.dalnotra.qob.ContentDoctorsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.dalnotra.qob.activities.InformationInfoActivity;
import com.dalnotra.qob.activities.InformationListActivity;
import com.dalnotra.qob.activities.NewsAndInformationActivity;
import com.dalnotra.qob.activities.NewsInfoActivity;
import com.dalnotra.qob.server.ApiServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 新闻资讯: the news tab and the information channels with their items. */
@RunWith(RobolectricTestRunner.class)
public class ContentNewsTest {

    /**
     * Replaced before every test by startServer, so each test's calls and its failedPullUp setup
     * go to the server it created.
     */
    private ApiServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
    }

    /**
     * Reaches the screen through the home button R.id.right3, with a phone number chosen per test.
     */
    private NewsAndInformationActivity openNews(String phone) {
        return AppDriver.openFromHome(server, phone, R.id.right3, NewsAndInformationActivity.class);
    }

    @Test
    public void newsPagesAndARowOpensTheItem() {
        NewsAndInformationActivity screen = openNews("13600000021");
        PullToRefreshListView news = tabList(screen, 0);
        // The first page holds ten of the twelve news items; one pull-up brings the last two.
        assertEquals(10, rows(news).size());
        assertEquals("夏季宝宝防暑指南\n发布: 2024-06-05 08:00\n", texts(rows(news).get(0)));
        pull(news, false);
        waitUntil(() -> rows(news).size() == 12);
        pull(news, false);
        // A pull after the last page shows this toast and adds nothing, so the count stays at
        // twelve.
        waitUntil(() -> "已经到底了".equals(String.valueOf(lastToast())));
        assertEquals(12, rows(news).size());
        // The row's picture loads after the row is bound, so the test waits for a drawable before
        // moving on.
        ImageView picture = (ImageView) rows(news).get(11).findViewById(R.id.img);
        waitUntil(() -> picture.getDrawable() != null);

        // The row is found by its title, not its position, so ordering changes on the server do
        // not pick a different item.
        row(news, "宝宝出牙期的护理要点").performClick();
        NewsInfoActivity item = follow(screen, NewsInfoActivity.class);
        // The detail body appears only once its load finishes, so the test waits for main_layout
        // to become visible.
        waitUntil(() -> item.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        assertEquals("新闻详情", text(item, R.id.center_text));
        assertEquals("宝宝出牙期的护理要点", text(item, R.id.title));
        assertTrue(text(item, R.id.pub_date).startsWith("2024-"));
        assertTrue(html(item.findViewById(R.id.content)).contains("<body><p>"));
    }

    @Test
    public void aChannelOpensItsItemsWhichPageAndOpenTheirContent() {
        NewsAndInformationActivity screen = openNews("13600000022");
        // Clicking tab2 shows the channel list, which tabList reaches at index 1.
        AppDriver.click(screen, R.id.tab2);
        PullToRefreshListView channels = tabList(screen, 1);
        assertEquals(3, rows(channels).size());
        // Each channel row reads as its name and then its description, each followed by a newline.
        assertEquals("育儿百科\n喂养、睡眠、成长发育\n", texts(rows(channels).get(1)));

        rows(channels).get(1).performClick();
        InformationListActivity items = follow(screen, InformationListActivity.class);
        assertEquals("育儿百科", text(items, R.id.center_text));
        // The item list is found through the window's decor view because the activity's own layout
        // wraps it.
        PullToRefreshListView list = loadedList(items.getWindow().getDecorView());
        assertEquals(10, rows(list).size());
        pull(list, false);
        waitUntil(() -> rows(list).size() == 12);
        assertEquals("宝宝抓周的讲究\n", texts(rows(list).get(11)));

        row(list, "新生儿黄疸怎么看").performClick();
        InformationInfoActivity item = follow(items, InformationInfoActivity.class);
        waitUntil(() -> item.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        // Hidden views are skipped by visibleTexts, and collapsing double newlines leaves the
        // header, title and date as three lines.
        assertEquals("资讯详情\n新生儿黄疸怎么看\n2024-06-03 08:00\n", AppDriver.visibleTexts(item).replace("\n\n", "\n"));
        // This item has no picture, so its image view is removed from the layout rather than left
        // empty.
        assertEquals(View.GONE, item.findViewById(R.id.img).getVisibility());
        assertTrue(html(item.findViewById(R.id.content)).contains("<p>生理性黄疸一般在出生后2-3天出现"));
    }

    @Test
    public void aNewsPageThatFailedComesOnTheNextPull() {
        PullToRefreshListView news = tabList(openNews("13600000023"), 0);
        // failedPullUp makes one pull-up fail, so the list keeps its first ten rows.
        failedPullUp(server, news);
        assertEquals(10, rows(news).size());
        pull(news, false);
        // Reaching twelve proves the failed page was asked for again, not the page after it.
        waitUntil(() -> rows(news).size() == 12);
    }

    @Test
    public void informationPullUpAfterAFailedOneLoadsTheMissedPage() {
        // Reuses the previous test's phone number.
        NewsAndInformationActivity screen = openNews("13600000023");
        AppDriver.click(screen, R.id.tab2);
        rows(tabList(screen, 1)).get(1).performClick();
        InformationListActivity items = follow(screen, InformationListActivity.class);
        PullToRefreshListView list = loadedList(items.getWindow().getDecorView());
        assertEquals(10, rows(list).size());
        // Twelve is the total the list must reach once the retried pull-up succeeds.
        ContentDoctorsTest.pullUpFailsThenWorks(server, list, 12);
    }
}
