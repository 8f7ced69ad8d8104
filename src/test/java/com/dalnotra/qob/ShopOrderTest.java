/*
 * Robolectric tests for checkout, payment and the order screens, run against a local ApiServer
 * with a fresh signed-in user per test. Orders are made either through the cart and buy screens or
 * straight on the server with serverOrder, and their state is read back through the order info
 * api. Payment goes through the test hooks of the Alipay and WeChat SDK classes, whose results are
 * set per test and reset after each one. Order list tabs, paging, search, cancel, paying from the
 * order screen and commenting are checked, and the last group makes the server slow or down to
 * check late replies and cleanup.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.click;
import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.launch;
import static com.dalnotra.qob.AppDriver.type;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static com.dalnotra.qob.ShopSteps.api;
import static com.dalnotra.qob.ShopSteps.openCart;
import static com.dalnotra.qob.ShopSteps.phone;
import static com.dalnotra.qob.ShopSteps.pull;
import static com.dalnotra.qob.ShopSteps.row;
import static com.dalnotra.qob.ShopSteps.tapInDialog;
import static com.dalnotra.qob.ShopSteps.text;
import static com.dalnotra.qob.ShopSteps.waitRows;
import static com.dalnotra.qob.ShopSteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.dalnotra.qob.activities.AddProductCommentActivity;
import com.dalnotra.qob.activities.BuyActivity;
import com.dalnotra.qob.activities.BuyFinishActivity;
import com.dalnotra.qob.activities.CartActivity;
import com.dalnotra.qob.activities.HomeActivity;
import com.dalnotra.qob.activities.OrderInfoActivity;
import com.dalnotra.qob.activities.OrderListActivity;
import com.dalnotra.qob.activities.ProductChannelActivity;
import com.dalnotra.qob.activities.UserAddressListActivity;
import com.dalnotra.qob.activities.UserInfoActivity;
import com.dalnotra.qob.server.ApiServer;
import com.dalnotra.qob.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {

    /**
     * The Alipay result string these tests feed PayTask when a payment should count as paid; other
     * strings leave the order unpaid.
     */
    private static final String ALIPAY_PAID = "resultStatus={9000};memo={};result={success=\"true\"}";

    private ApiServer server;
    private HomeActivity home;

    @Before
    public void signIn() {
        server = AppDriver.startServer();
        home = ShopSteps.freshUserAtHome(server);
    }

    /**
     * The payment results are set through static calls, so they are put back to the unpaid answers
     * after each test to keep one test's paid setting from reaching the next.
     */
    @After
    public void unpaidAgain() {
        PayTask.setTestResult(null);
        WXAPIFactory.setTestPayErrCode(-2);
    }

    private JSONObject order(String code) throws Exception {
        return api(server, "api.product.productOrderInfo", "orderCode", code);
    }

    /**
     * Reads ostatus from the server: 1 unpaid and 2 paid as used below, 3 after a comment, and 4
     * after a cancel as the cancel test shows.
     */
    private int state(String code) throws Exception {
        return order(code).getJSONObject("productOrder").getInt("ostatus");
    }

    /** An order made on the server for this user, in state 1 (unpaid), 2 (paid) or 3 (paid and commented). */
    private String serverOrder(String product, int state) throws Exception {
        // The product string is passed to the server as it stands; in the tests 13B2A yields
        // amount 2 and 9B3A amount 3.
        String code = api(server, "api.product.addOrder", "consignee", "乐乐妈妈", "mobile", phone, "address", "北京市朝阳区1号",
                "memo", "", "product", product).getJSONObject("productOrder").getString("orderCode");
        // Reaching the paid state needs the sign call before the pay call, both with payType 2.
        if (state > 1) {
            api(server, "api.product.orderSign", "orderCode", code, "payType", "2");
            api(server, "api.product.payOrder", "orderCode", code, "payType", "2", "status", "0");
        }
        if (state > 2) {
            // The comment's productId is the part of the product string before 'B', e.g. 11 from
            // 11B1A.
            api(server, "api.product.addComment", "orderCode", code, "productId", product.substring(0, product.indexOf('B')),
                    "productClass", "5", "content", "好");
        }
        return code;
    }

    private BuyActivity checkout(CartActivity cart) {
        click(cart, R.id.goto_jiesuan);
        BuyActivity buy = follow(cart, BuyActivity.class);
        waitUntil(() -> buy.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        return buy;
    }

    /** Submits the order; answers the code the toast names. */
    private String submit(BuyActivity buy) {
        // Settling first lets any pending toast show before the count is taken, so only a toast
        // caused by this submit can satisfy the wait.
        AppDriver.settle();
        int toasts = ShadowToast.shownToastCount();
        click(buy, R.id.submit);
        // String.valueOf keeps the check from failing while lastToast is still null.
        waitUntil(() -> ShadowToast.shownToastCount() > toasts && String.valueOf(AppDriver.lastToast()).startsWith("订单生成成功"));
        // The order code is whatever follows the success prefix in the toast.
        return AppDriver.lastToast().substring("订单生成成功".length());
    }

    /** Picks the first address of the user's address list for the screen that asked. */
    private void pickAddress(Activity screen, int layoutId) {
        click(screen, layoutId);
        UserAddressListActivity addresses = follow(screen, UserAddressListActivity.class);
        waitRows(addresses, 1);
        row(addresses, 0).performClick();
        // Tapping a row must close the picker at once.
        assertTrue(addresses.isFinishing());
        // The picker's result code and intent are handed to the asking screen explicitly, as a
        // finished activity's result does not reach its caller on its own here.
        shadowOf(screen).receiveResult(addresses.getIntent(), shadowOf(addresses).getResultCode(),
                shadowOf(addresses).getResultIntent());
    }

    /**
     * Each call goes home, opens the profile, then the tab's order list, and returns once its main
     * layout is visible.
     */
    private OrderListActivity tab(int tabId) {
        click(home, R.id.right2);
        UserInfoActivity profile = follow(home, UserInfoActivity.class);
        click(profile, tabId);
        OrderListActivity list = follow(profile, OrderListActivity.class);
        waitUntil(() -> list.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        return list;
    }

    private void addAddress() throws Exception {
        api(server, "api.product.addUserAddress", "userName", "王阿姨", "phone", "13911112222", "address", "杭州市西湖区文三路9号");
    }

    @Test
    public void checkoutShowsTheBuyerTakesAnotherAddressAndCreatesTheOrder() throws Exception {
        addAddress();
        // Cart of product 7 × 2 and product 9 × 1: 2 × 268.00 + 32.00 = 568.00, with a zero second
        // line so the total equals the sum.
        BuyActivity buy = checkout(openCart(server, home, "7", "2", "9", "1"));
        // The buyer name defaults to 用户 plus the phone number from index 7 on, the phone itself
        // and the user's default address.
        assertEquals("用户" + phone.substring(7), text(buy, R.id.name));
        assertEquals(phone, text(buy, R.id.phone));
        assertEquals("上海市徐汇区1号", text(buy, R.id.address));
        assertEquals(2, ((ViewGroup) buy.findViewById(R.id.product_list_layout)).getChildCount());
        assertEquals("￥568.00", text(buy, R.id.price));
        assertEquals("￥0.00", text(buy, R.id.price1));
        assertEquals("￥568.00", text(buy, R.id.price2));

        // Picking the added address replaces name, phone and address together.
        pickAddress(buy, R.id.all_my_layout);
        assertEquals("王阿姨", text(buy, R.id.name));
        assertEquals("13911112222", text(buy, R.id.phone));
        assertEquals("杭州市西湖区文三路9号", text(buy, R.id.address));
        type(buy, R.id.mark, "下午送");
        String code = submit(buy);
        assertTrue(ShopSteps.dialogShows("选择支付方式"));
        // Cancelling the payment choice leaves the order created but unpaid.
        tapInDialog("取消");

        JSONObject o = order(code).getJSONObject("productOrder");
        assertEquals(1, o.getInt("ostatus"));
        assertEquals("王阿姨", o.getString("userName"));
        assertEquals("13911112222", o.getString("mobile"));
        assertEquals("下午送", o.getString("memo"));
        assertEquals("568.00", o.getString("totalAmount"));
        JSONArray items = order(code).getJSONArray("orderItem");
        assertEquals(2, items.length());
        // Items come in cart row order, so product 9, added last, is first.
        assertEquals("9", items.getJSONObject(0).getString("productId"));
        assertEquals("1", items.getJSONObject(0).getString("amount"));
        assertEquals("7", items.getJSONObject(1).getString("productId"));
        assertEquals("2", items.getJSONObject(1).getString("amount"));
        // Creating the order empties the server cart even though payment was cancelled.
        assertEquals(0, api(server, "api.product.shoppingCartList").getJSONArray("product").length());
    }

    @Test
    public void checkoutRefusesEmptyFieldsAndSendsNothing() throws Exception {
        BuyActivity buy = checkout(openCart(server, home, "12", "1"));
        // Counts order calls so the end can show no request left the screen.
        int before = server.calls("api.product.addOrder");
        // Each empty field is refused with its own toast, checked one at a time with the earlier
        // fields filled in again.
        type(buy, R.id.name, "");
        click(buy, R.id.submit);
        assertEquals("用户名不能为空", AppDriver.lastToast());
        type(buy, R.id.name, "小王");
        type(buy, R.id.phone, "");
        click(buy, R.id.submit);
        assertEquals("手机号不能为空", AppDriver.lastToast());
        type(buy, R.id.phone, phone);
        type(buy, R.id.address, "");
        click(buy, R.id.submit);
        assertEquals("地址不能为空", AppDriver.lastToast());
        // Settling lets any request that was sent finish before the count is compared.
        AppDriver.settle();
        assertEquals(before, server.calls("api.product.addOrder"));
    }

    @Test
    public void alipayUnpaidOrPendingLeavesTheOrderUnpaid() throws Exception {
        BuyActivity buy = checkout(openCart(server, home, "13", "1"));
        // Counts pay check calls; neither unpaid nor pending results may reach the server.
        int checks = server.calls("api.product.payOrder");
        // The first submit runs with the reset PayTask result and fails; the second is fed a
        // pending result.
        String first = submit(buy);
        tapInDialog("支付宝支付");
        waitToast("支付失败");
        PayTask.setTestResult("resultStatus={8000};memo={};result={}");
        String second = submit(buy);
        tapInDialog("支付宝支付");
        // Both orders stay unpaid and the buy screen starts nothing.
        waitToast("结果确认中");
        assertEquals(1, state(first));
        assertEquals(1, state(second));
        assertEquals(checks, server.calls("api.product.payOrder"));
        assertNull(shadowOf(buy).getNextStartedActivity());
    }

    @Test
    public void alipayPaidIsCheckedAsAlipayAndTheDoneScreenLeadsOn() throws Exception {
        CartActivity cart = openCart(server, home, "14", "1");
        BuyActivity buy = checkout(cart);
        // Set before submit so the Alipay call that follows the dialog answers paid.
        PayTask.setTestResult(ALIPAY_PAID);
        String code = submit(buy);
        tapInDialog("支付宝支付");
        waitToast("支付成功");
        // Payment marks the order paid, closes the buy screen and starts the done screen.
        assertEquals(2, state(code));
        assertTrue(buy.isFinishing());
        Intent done = shadowOf(buy).getNextStartedActivity();
        assertEquals(BuyFinishActivity.class.getName(), done.getComponent().getClassName());
        // The cart screen still open underneath reloads and shows it is empty.
        waitUntil(() -> cart.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        assertEquals("暂无商品", text(cart, R.id.no_data_layout));

        // The done screen is launched by hand from the captured intent, twice, to test both of its
        // buttons.
        BuyFinishActivity finished = launch(BuyFinishActivity.class, done);
        assertEquals("购买完毕", text(finished, R.id.center_text));
        click(finished, R.id.cha_kan_ding_dan);
        OrderInfoActivity info = follow(finished, OrderInfoActivity.class);
        waitUntil(() -> info.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        assertEquals(code, text(info, R.id.order_code));
        assertEquals("￥66.00", text(info, R.id.price));
        // The pay button on the order screen is hidden once the order is paid.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.submit).getVisibility());
        assertTrue(finished.isFinishing());

        BuyFinishActivity again = launch(BuyFinishActivity.class, done);
        click(again, R.id.ji_xu_gou_wu);
        ProductChannelActivity channels = follow(again, ProductChannelActivity.class);
        waitRows(channels, 4);
        assertTrue(again.isFinishing());
    }

    @Test
    public void wechatPayAnswersUnpaidThenPaidAndOnlyThePaidOrderIsChecked() throws Exception {
        BuyActivity buy = checkout(openCart(server, home, "11", "1"));
        String first = submit(buy);
        tapInDialog("微信支付");
        // The WeChat entry screen is started asynchronously after the order's pay data arrives, so
        // the test waits for it before following.
        waitUntil(() -> shadowOf(buy).peekNextStartedActivity() != null);
        follow(buy, WXPayEntryActivity.class);
        AppDriver.settle();
        List<?> sent = WXAPIFactory.getSentRequests();
        // The last pay request sent to WeChat carries a prepay id made from wx and this order's
        // code.
        assertTrue(((PayReq) sent.get(sent.size() - 1)).prepayId.startsWith("wx" + first));
        assertEquals(1, state(first));
        assertNull(shadowOf(buy).getNextStartedActivity());

        // From here WeChat reports success, so only the second order may turn paid.
        WXAPIFactory.setTestPayErrCode(0);
        String second = submit(buy);
        tapInDialog("微信支付");
        waitUntil(() -> shadowOf(buy).peekNextStartedActivity() != null);
        follow(buy, WXPayEntryActivity.class);
        waitToast("支付成功");
        assertEquals(2, state(second));
        assertEquals(1, state(first));
        assertEquals(BuyFinishActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        // Exactly one done screen was started for the paid order and none for the unpaid one.
        assertNull(shadowOf(buy).getNextStartedActivity());
    }

    @Test
    public void orderTabsListTheOrdersOfTheirState() throws Exception {
        // One order in each state, with cancelled made unpaid and then cancelled on the server.
        String unpaid = serverOrder("12B1A", 1);
        String paid = serverOrder("13B2A", 2);
        String done = serverOrder("11B1A", 3);
        String cancelled = serverOrder("14B1A", 1);
        api(server, "api.product.cancelOrder", "orderCode", cancelled);

        OrderListActivity list = tab(R.id.tab1);
        assertEquals("待付款订单", text(list, R.id.center_text));
        waitRows(list, 1);
        View r = row(list, 0);
        assertEquals("订单：" + unpaid, text(r, R.id.order_code));
        // Product 12 is 79.00, so one unit gives 79.00.
        assertEquals("79.00", text(r, R.id.all_price));
        assertEquals("宽口径玻璃奶瓶 240ml", text(r, R.id.name));
        assertEquals("￥79.00", text(r, R.id.price));
        assertEquals("数量:1", text(r, R.id.amount));
        // Unpaid rows show cancel and pay and hide the comment button.
        assertEquals(View.VISIBLE, r.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.pay).getVisibility());
        assertEquals(View.INVISIBLE, r.findViewById(R.id.remark).getVisibility());

        list = tab(R.id.tab2);
        assertEquals("待评价订单", text(list, R.id.center_text));
        waitRows(list, 1);
        r = row(list, 0);
        assertEquals("订单：" + paid, text(r, R.id.order_code));
        // Two units of product 13 at 58.00 give 116.00.
        assertEquals("116.00", text(r, R.id.all_price));
        assertEquals("数量:2", text(r, R.id.amount));
        // Paid rows show only the comment button; cancel and pay are gone entirely.
        assertEquals(View.VISIBLE, r.findViewById(R.id.remark).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.pay).getVisibility());

        list = tab(R.id.tab3);
        assertEquals("已完成订单", text(list, R.id.center_text));
        waitRows(list, 1);
        assertEquals("订单：" + done, text(row(list, 0), R.id.order_code));

        list = tab(R.id.tab4);
        assertEquals("已取消订单", text(list, R.id.center_text));
        waitRows(list, 1);
        assertEquals("订单：" + cancelled, text(row(list, 0), R.id.order_code));

        // Every state, newest first.
        list = tab(R.id.tab0);
        assertEquals("所有的订单", text(list, R.id.center_text));
        waitRows(list, 4);
        // The all tab lists orders newest first, the reverse of the creation order above.
        String[] all = {cancelled, done, paid, unpaid};
        for (int i = 0; i < all.length; i++) {
            assertEquals("订单：" + all[i], text(row(list, i), R.id.order_code));
        }
    }

    @Test
    public void unpaidOrdersPageSearchAndCancel() throws Exception {
        // Ten orders of product 12 fill the first page, and the cup order is the eleventh.
        for (int i = 0; i < 10; i++) {
            serverOrder("12B1A", 1);
        }
        String cup = serverOrder("13B1A", 1);
        OrderListActivity list = tab(R.id.tab1);
        waitRows(list, 10);
        ShopSteps.scrollToEnd(list);
        pull(list, false);
        waitRows(list, 11);
        ShopSteps.scrollToEnd(list);
        pull(list, false);
        // A second pull-up finds no more pages and only shows the end toast.
        waitToast("已经到底了");

        type(list, R.id.text_search, "学饮杯");
        waitRows(list, 1);
        assertEquals("订单：" + cup, text(row(list, 0), R.id.order_code));
        row(list, 0).findViewById(R.id.cancel).performClick();
        waitToast("已经取消该订单");
        // Cancelling the only matching row empties the searched list and sets state 4 on the
        // server.
        waitUntil(() -> list.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(4, state(cup));
    }

    @Test
    public void unpaidOrderInfoTakesAnotherAddressAndPays() throws Exception {
        addAddress();
        // Three units of product 9 at 32.00 give the 96.00 shown.
        String code = serverOrder("9B3A", 1);
        OrderListActivity list = tab(R.id.tab1);
        waitRows(list, 1);
        row(list, 0).performClick();
        OrderInfoActivity info = follow(list, OrderInfoActivity.class);
        waitUntil(() -> info.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        assertEquals("查看订单", text(info, R.id.center_text));
        assertEquals(code, text(info, R.id.order_code));
        assertEquals("乐乐妈妈", text(info, R.id.name));
        assertEquals("北京市朝阳区1号", text(info, R.id.address));
        assertEquals("￥96.00", text(info, R.id.price2));
        assertEquals("苹果香蕉果泥 4袋装", text(info, R.id.product_name));
        assertEquals("3", text(info, R.id.product_count));
        assertEquals(View.VISIBLE, info.findViewById(R.id.submit).getVisibility());

        // On the order screen the address is picked through my_layout rather than all_my_layout.
        pickAddress(info, R.id.my_layout);
        assertEquals("王阿姨", text(info, R.id.name));
        PayTask.setTestResult(ALIPAY_PAID);
        click(info, R.id.submit);
        waitUntil(() -> ShopSteps.dialogShows("支付宝支付"));
        tapInDialog("支付宝支付");
        waitToast("支付成功");
        // Paying from the order screen also starts the done screen and stores the newly picked
        // address with the order.
        assertEquals(BuyFinishActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        JSONObject o = order(code).getJSONObject("productOrder");
        assertEquals(2, o.getInt("ostatus"));
        assertEquals("王阿姨", o.getString("userName"));
        assertEquals("杭州市西湖区文三路9号", o.getString("address"));
        // The unpaid list behind refreshes and, with its one order paid, shows no data.
        waitUntil(() -> list.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void commentFromTheToAssessTab() throws Exception {
        String code = serverOrder("11B1A", 2);
        OrderListActivity list = tab(R.id.tab2);
        waitRows(list, 1);
        row(list, 0).findViewById(R.id.remark).performClick();
        AddProductCommentActivity add = follow(list, AddProductCommentActivity.class);
        assertEquals("评价", text(add, R.id.center_text));
        // Counts comment calls so the empty submit can be shown to send nothing.
        int before = server.calls("api.product.addComment");
        click(add, R.id.submit);
        assertEquals("内容不能为空", AppDriver.lastToast());
        AppDriver.settle();
        assertEquals(before, server.calls("api.product.addComment"));

        ((RatingBar) add.findViewById(R.id.ratingbar)).setRating(4);
        type(add, R.id.title, "湿巾很柔软");
        click(add, R.id.submit);
        waitToast("评论添加成功");
        assertTrue(add.isFinishing());
        JSONObject c = api(server, "api.product.commentList", "productId", "11").getJSONArray("commentList").getJSONObject(0);
        assertEquals("湿巾很柔软", c.getString("content"));
        // The rating of 4 is stored as productClass, and the comment moves the order to state 3.
        assertEquals("4", c.getString("productClass"));
        assertEquals("用户" + phone.substring(7), c.getString("userName"));
        assertEquals(3, state(code));
        waitUntil(() -> list.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
    }

    // Failures and late replies.

    @Test
    public void unpaidOrdersSurviveAFailedPullUpAndKeepTheLatestSearch() throws Exception {
        for (int i = 0; i < 10; i++) {
            serverOrder("12B1A", 1);
        }
        String cup = serverOrder("13B1A", 1);
        OrderListActivity list = tab(R.id.tab1);
        waitRows(list, 10);
        // The count is taken before the failed pull-up, so the wait below counts the page requests
        // as well as both searches.
        int calls = server.calls("api.product.payOrderList");
        try {
            AppDriver.failedPullUp(server, list.findViewById(R.id.pull_to_refresh_list));
            pull(list, false);
            waitRows(list, 11);

            // Only the reply for key 奶瓶 is held back, so the later 学饮杯 search answers first.
            server.delay("key", "奶瓶", 1500);
            type(list, R.id.text_search, "奶瓶");
            ShopSteps.idle();
            type(list, R.id.text_search, "学饮杯");
            waitUntil(() -> server.calls("api.product.payOrderList") == calls + 3);
            AppDriver.settle();
            // The late reply for the older search is dropped and the list keeps only the cup
            // order.
            assertEquals(1, ShopSteps.list(list).getCount());
            assertEquals("订单：" + cup, text(row(list, 0), R.id.order_code));
        } finally {
            // The delay is removed even if an assertion fails, so the search below answers at
            // once.
            server.delay("key", "奶瓶", 0);
        }
        type(list, R.id.text_search, "没有这个");
        waitUntil(() -> list.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        // After an empty result the search progress bar is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.text_progress_bar).getVisibility());
    }

    @Test
    public void aFailedProductCommentClosesItsProgress() throws Exception {
        serverOrder("11B1A", 2);
        OrderListActivity list = tab(R.id.tab2);
        waitRows(list, 1);
        row(list, 0).findViewById(R.id.remark).performClick();
        AddProductCommentActivity add = follow(list, AddProductCommentActivity.class);
        type(add, R.id.title, "湿巾很柔软");
        try {
            // With the server down the comment submit fails; setDown is reset in finally so later
            // calls reach the server.
            server.setDown(true);
            click(add, R.id.submit);
            waitToast("评论添加失败");
        } finally {
            server.setDown(false);
        }
        AppDriver.settle();
        // The loading fragment must be removed after the failure, not only after success.
        assertNull(add.getSupportFragmentManager().findFragmentByTag("loading"));
    }
}
