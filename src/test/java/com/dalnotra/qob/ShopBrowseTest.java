/*
 * Robolectric tests that drive the shop's browsing screens against a local ApiServer: the channel
 * list, the paged and searchable product list, the product info screen with its carousel,
 * favourite, amount and cart buttons, and the paged comment list. Each test starts from a fresh
 * signed-in user on the home screen, moves between screens by clicking and then following the
 * activity that was started, and checks both the views and the server's own records through api
 * calls. The last group holds back or fails server replies to show that a late page is dropped and
 * a failed page is asked for again.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.click;
import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.type;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static com.dalnotra.qob.ShopSteps.api;
import static com.dalnotra.qob.ShopSteps.channel;
import static com.dalnotra.qob.ShopSteps.pull;
import static com.dalnotra.qob.ShopSteps.row;
import static com.dalnotra.qob.ShopSteps.text;
import static com.dalnotra.qob.ShopSteps.waitRows;
import static com.dalnotra.qob.ShopSteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.dalnotra.qob.activities.BuyActivity;
import com.dalnotra.qob.activities.CartActivity;
import com.dalnotra.qob.activities.HomeActivity;
import com.dalnotra.qob.activities.ProductChannelActivity;
import com.dalnotra.qob.activities.ProductCommentListActivity;
import com.dalnotra.qob.activities.ProductInfoActivity;
import com.dalnotra.qob.activities.ProductListActivity;
import com.dalnotra.qob.server.ApiServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {

    private ApiServer server;
    private HomeActivity home;

    /**
     * Every test gets its own server and a fresh user at home, so carts, favourites and call
     * counts start empty and no test depends on another's order.
     */
    @Before
    public void signIn() {
        server = AppDriver.startServer();
        home = ShopSteps.freshUserAtHome(server);
    }

    /**
     * Opens the given channel, waits until the list holds more than row entries so the click lands
     * on a real row, then follows into the info screen. It returns only once main_layout is
     * visible, which the tests take to mean the product data has arrived.
     */
    private ProductInfoActivity info(int channel, int row) {
        ProductListActivity products = channel(home, channel);
        waitUntil(() -> ShopSteps.list(products).getCount() > row);
        row(products, row).performClick();
        ProductInfoActivity info = follow(products, ProductInfoActivity.class);
        waitUntil(() -> info.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        return info;
    }

    /**
     * Reads the cart from the server rather than the screen, so assertions show what was actually
     * stored; entries carry id and amount.
     */
    private JSONArray cart() throws Exception {
        return api(server, "api.product.shoppingCartList").getJSONArray("product");
    }

    @Test
    public void channelsOpenTheirProducts() {
        click(home, R.id.left1);
        ProductChannelActivity channels = follow(home, ProductChannelActivity.class);
        // Four channel rows must be loaded before row 1 is read, otherwise row could look at an
        // empty list.
        waitRows(channels, 4);
        assertEquals("商品分类", text(channels, R.id.center_text));
        assertEquals("尿裤湿巾", text(row(channels, 1), R.id.name));
        assertEquals("纸尿裤、拉拉裤、湿巾", text(row(channels, 1), R.id.memo));
        row(channels, 1).performClick();
        ProductListActivity products = follow(channels, ProductListActivity.class);
        waitRows(products, 2);
        assertEquals("超薄纸尿裤 M码 64片", text(row(products, 0), R.id.name));
        assertEquals("婴儿手口湿巾 80抽×5包", text(row(products, 1), R.id.name));
    }

    @Test
    public void productListPagesSearchesAndAddsToCart() throws Exception {
        ProductListActivity products = channel(home, 0);
        waitRows(products, 10);
        assertEquals("会员商品", text(products, R.id.center_text));
        assertEquals("￥268.00", text(row(products, 0), R.id.price));
        // A pull-up only loads the next page when the list sits at its end, so every pull(false)
        // here is preceded by scrollToEnd.
        ShopSteps.scrollToEnd(products);
        pull(products, false);
        // The channel has eleven products: a first page of ten, then one more on page two.
        waitRows(products, 11);
        assertEquals("宝宝肉松 100g", text(row(products, 10), R.id.name));
        ShopSteps.scrollToEnd(products);
        pull(products, false);
        // A further pull-up past the last page only shows the end-of-list toast and adds no rows.
        waitToast("已经到底了");
        waitRows(products, 11);
        // Jumping back to the top and letting the looper idle puts the list where a pull-down is
        // taken as a refresh, which reloads just the first page of ten.
        ShopSteps.list(products).setSelection(0);
        ShopSteps.idle();
        pull(products, true);
        waitRows(products, 10);

        type(products, R.id.text_search, "米粉");
        waitRows(products, 2);
        assertEquals("胡萝卜南瓜米粉 225g", text(row(products, 1), R.id.name));
        // The cart hint stays invisible while the cart is empty and only appears once an add
        // succeeds.
        assertEquals(View.INVISIBLE, products.findViewById(R.id.hint_right_1).getVisibility());
        row(products, 0).findViewById(R.id.right).performClick();
        waitToast("加入购物车成功");
        waitUntil(() -> "1件商品".equals(text(products, R.id.hint_right_1)));
        assertEquals(View.VISIBLE, products.findViewById(R.id.hint_right_1).getVisibility());
        // The search result row 0 is product 8, so the server's first cart entry proves the click
        // added that row with amount 1.
        assertEquals("8", cart().getJSONObject(0).getString("id"));
        assertEquals(1, cart().getJSONObject(0).getInt("amount"));

        // The cart icon opens the cart screen, which must list the product just added.
        click(products, R.id.img);
        CartActivity cart = follow(products, CartActivity.class);
        waitRows(cart, 1);
        assertEquals("有机高铁米粉 225g", text(row(cart, 0), R.id.name));
    }

    @Test
    public void productInfoShowsTheProductCarouselAndLove() throws Exception {
        ProductInfoActivity info = info(0, 1);
        assertEquals("有机高铁米粉 225g", text(info, R.id.center_text));
        assertEquals("有机高铁米粉 225g", text(info, R.id.name));
        assertEquals("6个月以上辅食首选", text(info, R.id.memo));
        assertEquals("￥45.50", text(info, R.id.price));
        assertEquals("已售860件", text(info, R.id.sold_account));
        assertEquals("剩余150件", text(info, R.id.left_count));
        assertEquals("商品评价(0)", text(info, R.id.comment_count));
        assertTrue(ContentDoctorsTest.html(info.findViewById(R.id.content)).contains("<p>有机大米，添加铁和锌。</p>"));
        ViewPager pager = (ViewPager) info.findViewById(R.id.viewpager);
        // The adapter reports Integer.MAX_VALUE pages so the carousel can keep advancing without
        // reaching an end.
        assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Running the main looper forward five seconds makes the carousel move by itself from page
        // 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, pager.getCurrentItem());

        ImageView love = (ImageView) info.findViewById(R.id.love);
        // The love button starts as the line drawable and toggles to the filled one on a
        // successful add, then back after a delete; the server list follows each step.
        assertEquals(R.drawable.love_button_line, shadowOf(love.getDrawable()).getCreatedFromResId());
        click(info, R.id.love);
        waitToast("收藏成功");
        assertEquals(R.drawable.love_button, shadowOf(love.getDrawable()).getCreatedFromResId());
        assertEquals("8", api(server, "api.product.productLoveList").getJSONArray("product").getJSONObject(0).getString("id"));
        click(info, R.id.love);
        waitToast("删除收藏成功");
        assertEquals(R.drawable.love_button_line, shadowOf(love.getDrawable()).getCreatedFromResId());
        assertEquals(0, api(server, "api.product.productLoveList").getJSONArray("product").length());
    }

    @Test
    public void productInfoAmountCartToggleAndBuy() throws Exception {
        ProductInfoActivity info = info(2, 0);
        // The amount starts at 1, so decreasing is refused with a toast and the amount stays 1.
        click(info, R.id.decrease_amount);
        assertEquals("数量不能小于1", AppDriver.lastToast());
        assertEquals("1", text(info, R.id.amount));
        // Strips every non-digit from the stock text, e.g. 剩余150件 gives 150, so the next check
        // works for any stock figure.
        int left = Integer.parseInt(text(info, R.id.left_count).replaceAll("\\D", ""));
        click(info, R.id.add_amount);
        assertEquals("2", text(info, R.id.amount));
        // Raising the amount lowers the shown stock by one, e.g. 150 becomes 149 while the amount
        // goes from 1 to 2.
        assertEquals("剩余" + (left - 1) + "件", text(info, R.id.left_count));

        // The add-cart button toggles: the first press stores the shown amount (2) and relabels
        // the button, the second deletes the line and restores the label.
        click(info, R.id.add_cart);
        waitToast("加入购物车成功");
        assertEquals("已加入购物车", text(info, R.id.add_cart));
        assertEquals("12", cart().getJSONObject(0).getString("id"));
        assertEquals(2, cart().getJSONObject(0).getInt("amount"));
        click(info, R.id.add_cart);
        waitToast("删除商品成功");
        assertEquals("加入购物车", text(info, R.id.add_cart));
        assertEquals(0, cart().length());

        click(info, R.id.buy);
        BuyActivity buy = follow(info, BuyActivity.class);
        waitUntil(() -> buy.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        assertEquals("宽口径玻璃奶瓶 240ml", text(buy, R.id.product_name));
        assertEquals("2", text(buy, R.id.product_count));
        // The buy screen takes the amount from the info screen: 2 at 79.00 each gives 158.00.
        assertEquals("￥158.00", text(buy, R.id.price2));

        // A cart line put there from the list: 修改数量 sends the amount on screen, 移出购物车 removes it.
        api(server, "api.product.addShoppingCart", "productId", "12", "amount", "1");
        // Reopening the product after the server-side add gives a screen that knows the product is
        // already in the cart.
        ProductInfoActivity again = info(2, 0);
        // Two presses take the shown amount from 1 to 3.
        click(again, R.id.add_amount);
        click(again, R.id.add_amount);
        click(again, R.id.modify_cart);
        waitToast("修改商品数量成功");
        // The server held 1 and now holds 3, so the modify call replaces the amount with the one
        // on screen rather than adding to it.
        assertEquals(3, cart().getJSONObject(0).getInt("amount"));
        click(again, R.id.del_cart);
        waitToast("删除商品成功");
        assertEquals(0, cart().length());
    }

    @Test
    public void addingMoreThanTheStockShowsTheServersRefusal() throws Exception {
        // Channel 3, row 1 is a product with only three in stock.
        ProductInfoActivity info = info(3, 1);
        assertEquals("剩余3件", text(info, R.id.left_count));
        // Three presses take the amount from 1 to 4 and the shown stock from 3 to 0, so the amount
        // now exceeds the stock.
        for (int i = 0; i < 3; i++) {
            click(info, R.id.add_amount);
        }
        assertEquals("剩余0件", text(info, R.id.left_count));
        click(info, R.id.add_cart);
        // The refusal comes from the server, and the button keeps its add label with nothing
        // stored in the cart.
        waitToast("库存不足");
        assertEquals("加入购物车", text(info, R.id.add_cart));
        assertEquals(0, cart().length());
    }

    @Test
    public void commentsShowTheCountAndPage() {
        ProductInfoActivity info = info(1, 0);
        assertEquals("商品评价(12)", text(info, R.id.comment_count));
        click(info, R.id.comment_count);
        ProductCommentListActivity comments = follow(info, ProductCommentListActivity.class);
        // Twelve comments arrive as a first page of ten, then two more on the pull-up.
        waitRows(comments, 10);
        assertEquals("商品评价", text(comments, R.id.center_text));
        assertEquals("共12条评论", text(comments, R.id.count_view));
        View first = row(comments, 0);
        assertEquals("很薄很透气，夏天用正好。", text(first, R.id.content));
        assertEquals("果果妈妈", text(first, R.id.name));
        assertEquals("2024-05-11 21:03", text(first, R.id.date));
        // The star rating is read as a float and must match exactly, with a delta of 0.
        assertEquals(5f, ((RatingBar) first.findViewById(R.id.ratingbar)).getRating(), 0);
        ShopSteps.scrollToEnd(comments);
        pull(comments, false);
        waitRows(comments, 12);
        assertEquals("性价比高，会一直买。", text(row(comments, 11), R.id.content));
        ShopSteps.scrollToEnd(comments);
        pull(comments, false);
        waitToast("没有更多了");
        waitRows(comments, 12);
    }

    @Test
    public void aShortCommentListPulledUpShowsEachCommentOnce() {
        ProductInfoActivity info = info(0, 0);
        click(info, R.id.comment_count);
        ProductCommentListActivity comments = follow(info, ProductCommentListActivity.class);
        waitRows(comments, 2);
        // Records the comment calls made so far, so the wait below can tell when the pull-up's own
        // request has been made.
        int calls = server.calls("api.product.commentList");
        pull(comments, false);
        waitUntil(() -> server.calls("api.product.commentList") == calls + 1);
        // Settling lets the pull-up's reply be handled before counting rows; with only two
        // comments in all, the reply must not add them a second time.
        AppDriver.settle();
        waitRows(comments, 2);
        assertEquals("共2条评论", text(comments, R.id.count_view));
    }

    // Failures and late replies.

    @Test
    public void productListKeepsTheLatestSearchAndAsksForAFailedPageAgain() {
        ProductListActivity products = channel(home, 0);
        waitRows(products, 10);
        // Counts product list calls before the slow pull-up, so the wait below knows when both the
        // page-2 request and the search request have gone out.
        int calls = server.calls("api.product.list");
        try {
            // Holds back the reply to any request whose page parameter is 2 for 1500 ms, so the
            // search reply lands first and the page-2 reply arrives late.
            server.delay("page", "2", 1500);
            pull(products, false);
            type(products, R.id.text_search, "米粉");
            waitUntil(() -> server.calls("api.product.list") == calls + 2);
            AppDriver.settle();
            // Only the two search results remain, so the late page-2 reply was dropped instead of
            // being appended to the newer search.
            assertEquals(2, ShopSteps.list(products).getCount());
            assertEquals("胡萝卜南瓜米粉 225g", text(row(products, 1), R.id.name));

            // Turning the delay off before clearing the search lets the next page-2 request answer
            // at once.
            server.delay("page", "2", 0);
            type(products, R.id.text_search, "");
            waitRows(products, 10);
            // Makes the next pull-up fail; the following pull-up must ask for page 2 again and
            // bring the eleventh product.
            AppDriver.failedPullUp(server, products.findViewById(R.id.pull_to_refresh_list));
            pull(products, false);
            waitRows(products, 11);
            assertEquals("宝宝肉松 100g", text(row(products, 10), R.id.name));
        } finally {
            // Resets the delay even when an assertion above fails, so it never outlives this test.
            server.delay("page", "2", 0);
        }
    }

    @Test
    public void aFailedCommentPullUpAsksForThatPageAgain() {
        ProductInfoActivity info = info(1, 0);
        click(info, R.id.comment_count);
        ProductCommentListActivity comments = follow(info, ProductCommentListActivity.class);
        waitRows(comments, 10);
        // After the failed pull-up the same page is requested again, giving rows 11 and 12.
        AppDriver.failedPullUp(server, comments.findViewById(R.id.pull_to_refresh_list));
        pull(comments, false);
        waitRows(comments, 12);
        assertEquals("性价比高，会一直买。", text(row(comments, 11), R.id.content));
    }

    @Test
    public void aClosedProductStopsItsCarousel() {
        ProductListActivity products = channel(home, 0);
        waitRows(products, 10);
        row(products, 1).performClick();
        // The info screen is built through an ActivityController instead of follow, so the test
        // can drive it through pause, stop and destroy.
        ActivityController<ProductInfoActivity> screen =
                Robolectric.buildActivity(ProductInfoActivity.class, shadowOf(products).getNextStartedActivity()).setup();
        ViewPager pager = (ViewPager) screen.get().findViewById(R.id.viewpager);
        // Waits for the carousel to have pages before closing, so there is something that could
        // still advance.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        screen.pause().stop().destroy();
        // Ten seconds would be enough to advance the carousel twice, so staying on page 0 shows
        // destroying the screen stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(0, pager.getCurrentItem());
    }
}
