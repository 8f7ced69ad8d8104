/*
 * Robolectric tests for the favourites list and the cart screen, each starting from a fresh
 * signed-in user whose data is seeded through direct api calls before the screens are opened.
 * Checks cover rows, searches, long-press deletes behind a confirm dialog, the cart's running
 * totals as rows are selected and amounts changed, and the buy screen reached from the cart. The
 * last group delays or fails server replies to show that the latest search wins and that a failed
 * page load does not block the next one.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.click;
import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.type;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static com.dalnotra.qob.ShopSteps.api;
import static com.dalnotra.qob.ShopSteps.confirmDelete;
import static com.dalnotra.qob.ShopSteps.openCart;
import static com.dalnotra.qob.ShopSteps.row;
import static com.dalnotra.qob.ShopSteps.text;
import static com.dalnotra.qob.ShopSteps.waitRows;
import static com.dalnotra.qob.ShopSteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.dalnotra.qob.activities.BuyActivity;
import com.dalnotra.qob.activities.CartActivity;
import com.dalnotra.qob.activities.HomeActivity;
import com.dalnotra.qob.activities.ProductListForMyLoveActivity;
import com.dalnotra.qob.activities.UserInfoActivity;
import com.dalnotra.qob.server.ApiServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {

    private ApiServer server;
    private HomeActivity home;

    @Before
    public void signIn() {
        server = AppDriver.startServer();
        home = ShopSteps.freshUserAtHome(server);
    }

    private JSONArray cart() throws Exception {
        return api(server, "api.product.shoppingCartList").getJSONArray("product");
    }

    /**
     * Waits until both the total price and the unit count on the checkout button match, since both
     * are recomputed after each selection or amount change and may update a moment apart.
     */
    private void waitTotals(CartActivity cart, String total, String units) {
        waitUntil(() -> text(cart, R.id.count_price).equals("合计: ￥" + total)
                && text(cart, R.id.goto_jiesuan).equals("去结算(" + units + ")"));
    }

    @Test
    public void favouritesListSearchAndDeleteByLongPress() throws Exception {
        // Products 7 and 10 are made favourites on the server first; the list shows product 10 as
        // row 0, the one added last.
        api(server, "api.product.addProductLove", "productId", "7");
        api(server, "api.product.addProductLove", "productId", "10");
        click(home, R.id.right2);
        UserInfoActivity profile = follow(home, UserInfoActivity.class);
        click(profile, R.id.my_love);
        ProductListForMyLoveActivity loves = follow(profile, ProductListForMyLoveActivity.class);
        waitRows(loves, 2);
        assertEquals("我的收藏", text(loves, R.id.center_text));
        assertEquals("超薄纸尿裤 M码 64片", text(row(loves, 0), R.id.name));
        assertEquals("￥268.00", text(row(loves, 1), R.id.price));

        type(loves, R.id.text_search, "奶粉");
        waitRows(loves, 1);
        assertEquals("婴儿配方奶粉1段 900g", text(row(loves, 0), R.id.name));
        type(loves, R.id.text_search, "没有这个");
        waitRows(loves, 0);
        // A search with no match keeps the search box showing and leaves the empty-state layout
        // hidden, so the user can still change the query.
        assertTrue(loves.findViewById(R.id.text_search).isShown());
        assertEquals(View.GONE, loves.findViewById(R.id.no_data_layout).getVisibility());
        type(loves, R.id.text_search, "");
        waitRows(loves, 2);

        // Long-press asks for confirmation; confirmDelete accepts it, and only then is the delete
        // sent.
        row(loves, 0).performLongClick();
        confirmDelete();
        waitToast("删除收藏成功");
        waitRows(loves, 1);
        // Deleting row 0 removed product 10, so product 7 is the one left on the server.
        assertEquals("7", api(server, "api.product.productLoveList").getJSONArray("product").getJSONObject(0).getString("id"));
        row(loves, 0).performLongClick();
        confirmDelete();
        waitRows(loves, 0);
        // With nothing left and no search, the empty-state layout appears.
        waitUntil(() -> loves.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        assertEquals("目前没有收藏任何商品", text(loves, R.id.no_data_layout));
        assertEquals(0, api(server, "api.product.productLoveList").getJSONArray("product").length());
    }

    @Test
    public void cartTotalsFollowTheSelectionAndAmountsAndCheckoutTakesTheSelected() throws Exception {
        // Seeds product 7 with amount 1 and product 9 with amount 2; row 0 is product 9, added
        // last.
        CartActivity cart = openCart(server, home, "7", "1", "9", "2");
        assertEquals("购物车", text(cart, R.id.center_text));
        assertEquals("苹果香蕉果泥 4袋装", text(row(cart, 0), R.id.name));
        assertEquals("2", text(row(cart, 0), R.id.amount));
        assertEquals("￥268.00", text(row(cart, 1), R.id.price));
        // Both rows start selected: 2 × 32.00 + 1 × 268.00 gives 332.00 for 3 units.
        waitTotals(cart, "332.00", "3");

        // Unselecting the 268.00 row leaves 64.00 for 2 units.
        row(cart, 1).findViewById(R.id.select).performClick();
        waitTotals(cart, "64.00", "2");
        assertFalse(((CheckBox) row(cart, 1).findViewById(R.id.select)).isChecked());   // bound again
        row(cart, 0).findViewById(R.id.select).performClick();
        waitTotals(cart, "0.00", "0");
        // With nothing selected, checkout only shows a toast and starts no screen.
        click(cart, R.id.goto_jiesuan);
        assertEquals("请选择商品", AppDriver.lastToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
        row(cart, 0).findViewById(R.id.select).performClick();
        waitTotals(cart, "64.00", "2");
        // Raising row 0 from 2 to 3 gives 3 × 32.00 = 96.00 and is stored on the server at once.
        row(cart, 0).findViewById(R.id.add_amount).performClick();
        waitTotals(cart, "96.00", "3");
        assertEquals(3, cart().getJSONObject(0).getInt("amount"));
        // Counts modify calls so the next steps can show that a refused decrease sends nothing.
        int modifies = server.calls("api.product.modifyShoppingCart");
        // Row 1 is at amount 1, so its decrease is refused locally and no modify call is made.
        row(cart, 1).findViewById(R.id.decrease_amount).performClick();
        assertEquals("数量不能小于1", AppDriver.lastToast());
        row(cart, 0).findViewById(R.id.decrease_amount).performClick();
        waitTotals(cart, "64.00", "2");
        // Only the decrease of row 0 from 3 to 2 reached the server, one call in all.
        assertEquals(modifies + 1, server.calls("api.product.modifyShoppingCart"));
        assertEquals(2, cart().getJSONObject(0).getInt("amount"));

        click(cart, R.id.goto_jiesuan);
        BuyActivity buy = follow(cart, BuyActivity.class);
        waitUntil(() -> buy.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        // Only the selected row goes to the buy screen, so it shows a single product at 64.00.
        assertEquals(1, ((android.view.ViewGroup) buy.findViewById(R.id.product_list_layout)).getChildCount());
        assertEquals("苹果香蕉果泥 4袋装", text(buy, R.id.product_name));
        assertEquals("2", text(buy, R.id.product_count));
        assertEquals("￥64.00", text(buy, R.id.price));
    }

    @Test
    public void cartDeletesByLongPressUntilEmpty() throws Exception {
        CartActivity cart = openCart(server, home, "7", "1", "9", "2");
        row(cart, 0).performLongClick();
        confirmDelete();
        waitToast("删除商品成功");
        waitRows(cart, 1);
        // Deleting the 32.00 × 2 row leaves product 7 alone, so the totals drop to 268.00 for 1
        // unit.
        waitTotals(cart, "268.00", "1");
        assertEquals("7", cart().getJSONObject(0).getString("id"));
        row(cart, 0).performLongClick();
        confirmDelete();
        waitRows(cart, 0);
        waitTotals(cart, "0.00", "0");
        assertEquals(View.VISIBLE, cart.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals("暂无商品", text(cart, R.id.no_data_layout));
        assertEquals(0, cart().length());
        // Checkout on an empty cart is refused with the same toast as when nothing is selected.
        click(cart, R.id.goto_jiesuan);
        assertEquals("请选择商品", AppDriver.lastToast());
    }

    // Failures and late replies.

    @Test
    public void favouritesKeepTheLatestSearchAndAskForAFailedPageAgain() throws Exception {
        // Eleven favourites, ids 7 to 17, so the first page holds ten and page 2 holds one.
        for (int id = 7; id <= 17; id++) {
            api(server, "api.product.addProductLove", "productId", "" + id);
        }
        click(home, R.id.right2);
        UserInfoActivity profile = follow(home, UserInfoActivity.class);
        click(profile, R.id.my_love);
        ProductListForMyLoveActivity loves = follow(profile, ProductListForMyLoveActivity.class);
        waitRows(loves, 10);
        // Counts favourite list calls before the delayed pull-up, so the wait knows when both it
        // and the search have been sent.
        int calls = server.calls("api.product.productLoveList");
        try {
            server.delay("page", "2", 1500);
            ShopSteps.pull(loves, false);
            type(loves, R.id.text_search, "奶粉");
            waitUntil(() -> server.calls("api.product.productLoveList") == calls + 2);
            AppDriver.settle();
            // Three search results remain, so the late page-2 reply did not get mixed into the
            // newer search.
            assertEquals(3, ShopSteps.list(loves).getCount());

            server.delay("page", "2", 0);
            type(loves, R.id.text_search, "");
            waitRows(loves, 10);
            // After a failed pull-up the next pull-up asks for page 2 again and brings the
            // eleventh favourite.
            AppDriver.failedPullUp(server, loves.findViewById(R.id.pull_to_refresh_list));
            ShopSteps.pull(loves, false);
            waitRows(loves, 11);
            assertEquals("婴儿配方奶粉1段 900g", text(row(loves, 10), R.id.name));
        } finally {
            server.delay("page", "2", 0);
        }
    }

    @Test
    public void cartSearchFiltersAndAFailedPullUpLetsTheNextPullRun() throws Exception {
        CartActivity cart = openCart(server, home, "7", "1", "9", "2");
        // Searching the cart filters its rows and the totals follow the filtered row: 2 × 32.00 =
        // 64.00.
        type(cart, R.id.text_search, "果泥");
        waitRows(cart, 1);
        assertEquals("苹果香蕉果泥 4袋装", text(row(cart, 0), R.id.name));
        waitTotals(cart, "64.00", "2");
        type(cart, R.id.text_search, "没有这个");
        waitRows(cart, 0);
        assertTrue(cart.findViewById(R.id.text_search).isShown());
        type(cart, R.id.text_search, "");
        waitRows(cart, 2);

        // The pull-up fails, then a product is added on the server; a pull-down refresh must still
        // run and show all three lines.
        AppDriver.failedPullUp(server, cart.findViewById(R.id.pull_to_refresh_list));
        api(server, "api.product.addShoppingCart", "productId", "12", "amount", "1");
        ShopSteps.pull(cart, true);
        waitRows(cart, 3);
    }
}
