/*
 * Robolectric tests of the profile screen and the address book, each run against a fresh ApiServer
 * and a newly signed-in account. Screens are reached by taps and follow, and forms are filled with
 * type and confirm. Results are checked both on screen and in the account the server holds.
 * Request counts from server.calls show whether a form sent anything. The date, picture and
 * confirm helpers come from AccountRegisterTest.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AccountRegisterTest.chooseDate;
import static com.dalnotra.qob.AccountRegisterTest.confirm;
import static com.dalnotra.qob.AccountRegisterTest.pick;
import static com.dalnotra.qob.AccountRegisterTest.picture;
import static com.dalnotra.qob.AccountRegisterTest.text;
import static com.dalnotra.qob.AppDriver.click;
import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.lastToast;
import static com.dalnotra.qob.AppDriver.launch;
import static com.dalnotra.qob.AppDriver.type;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dalnotra.qob.activities.AddAddressActivity;
import com.dalnotra.qob.activities.BuyActivity;
import com.dalnotra.qob.activities.HomeActivity;
import com.dalnotra.qob.activities.OrderListActivity;
import com.dalnotra.qob.activities.ProductListForMyLoveActivity;
import com.dalnotra.qob.activities.UpdateAddressActivity;
import com.dalnotra.qob.activities.UserAddressListActivity;
import com.dalnotra.qob.activities.UserInfoActivity;
import com.dalnotra.qob.network.model.ProductModel;
import com.dalnotra.qob.server.ApiServer;
import com.dalnotra.qob.user.UserHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The profile "我" and the address book. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    /**
     * Set for each test by signInFresh.
     */
    private ApiServer server;

    private void signInFresh(String phone) {
        // A fresh server, so the account starts from seed data with no earlier test's edits.
        server = AppDriver.startServer();
        AppDriver.signInNew(server, phone);
    }

    /**
     * Reaches the profile the way a user does, through home's right2 tile.
     */
    private UserInfoActivity openProfile() {
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.right2);
        UserInfoActivity profile = follow(home, UserInfoActivity.class);
        // main_layout becomes visible once the user-info reply has filled the form.
        waitUntil(() -> profile.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void profileShowsTheServersUserAndBabyAndSavesEditsWithPictures() throws Exception {
        String phone = "13744000001";
        signInFresh(phone);
        UserInfoActivity profile = openProfile();
        assertEquals("用户0001", text(profile, R.id.user_name));
        assertEquals(phone, text(profile, R.id.phone_number));
        assertEquals("上海市徐汇区1号", text(profile, R.id.address));
        // A new account has no baby, so the baby summary stays hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.baby_info).getVisibility());

        type(profile, R.id.user_name, "豆豆妈妈");
        type(profile, R.id.baby_name, "豆豆");
        click(profile, R.id.birth_date);
        // The picker answer goes through DateDialogHelper, which gives month 1 for January; the
        // date is stored unpadded as "2024-1-2".
        chooseDate(2024, 1, 2);
        ((RadioButton) profile.findViewById(R.id.select_nan)).setChecked(true);
        // Each picture tap is followed by pick, which hands the screen a test picture as the
        // chosen image.
        click(profile, R.id.user_img);
        pick(profile, picture("me.png"));
        click(profile, R.id.baby_img);
        pick(profile, picture("doudou.png"));
        confirm(profile);
        waitUntil(profile::isFinishing);
        assertEquals("保存成功", lastToast().toString());
        // Saving closes the screen with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

        JSONObject held = server.account(phone);
        assertEquals("豆豆妈妈", held.getJSONObject("info").getString("userName"));
        // Both pictures were uploaded; only the files URL prefix is checked, because file names
        // vary.
        assertTrue(held.getJSONObject("info").getString("ico").startsWith("http://api.example/files/"));
        JSONObject baby = held.getJSONObject("baby");
        assertEquals("豆豆", baby.getString("babyName"));
        assertEquals("2024-1-2", baby.getString("birthDate"));
        // The select_nan radio button is stored as babyGender 1.
        assertEquals(1, baby.getInt("babyGender"));
        assertTrue(baby.getString("ico").startsWith("http://api.example/files/"));

        // Reopening the profile loads it from the server again, showing the edits were saved there
        // and not only on screen.
        UserInfoActivity again = openProfile();
        assertEquals("豆豆妈妈", text(again, R.id.user_name));
        assertEquals("豆豆", text(again, R.id.baby_name));
        assertEquals("2024-1-2", text(again, R.id.birth_date));
        assertTrue(((RadioButton) again.findViewById(R.id.select_nan)).isChecked());
        // With a birth date set, the summary reports the baby as born.
        assertTrue(text(again, R.id.baby_info).startsWith("宝宝已出生"));
        ImageView userImg = (ImageView) again.findViewById(R.id.user_img);
        ImageView babyImg = (ImageView) again.findViewById(R.id.baby_img);
        waitUntil(() -> userImg.getDrawable() != null && babyImg.getDrawable() != null);

        // Each order tab passes its index as order_type, from tab0 as 0 to tab4 as 4.
        int[] tabs = {R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        for (int i = 0; i < tabs.length; i++) {
            click(again, tabs[i]);
            Intent orders = shadowOf(again).getNextStartedActivity();
            assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
            assertEquals(i, orders.getIntExtra("order_type", -1));
        }
        click(again, R.id.my_love);
        assertEquals(ProductListForMyLoveActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileRefusesABadPhoneAndShowsRetryWhenTheServerRefusesTheToken() {
        signInFresh("13744000002");
        UserInfoActivity profile = openProfile();
        int modified = server.calls("api.user.modify");
        // "12345" does not match the 11-digit phone pattern, so saving stops with a toast and
        // sends no modify request.
        type(profile, R.id.phone_number, "12345");
        confirm(profile);
        assertEquals("请填写正确的手机号", lastToast().toString());
        // settle lets any queued request run before the count is compared.
        AppDriver.settle();
        assertEquals(modified, server.calls("api.user.modify"));

        // The server rejects the unknown token, so the info request fails and the retry layout
        // shows.
        UserHelper.getInstance().setToken("expired");
        UserInfoActivity stale = launch(UserInfoActivity.class);
        waitUntil(() -> stale.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        assertEquals("加载失败，点击重试", text(stale, R.id.no_data_layout));
        int infos = server.calls("api.user.Info");
        // Tapping the retry layout requests the info again.
        click(stale, R.id.no_data_layout);
        waitUntil(() -> server.calls("api.user.Info") > infos);
    }

    /**
     * The pull-to-refresh wrapper holds the actual ListView.
     */
    private static ListView list(UserAddressListActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
    }

    private static View row(UserAddressListActivity a, int i) {
        // Builds row i afresh from the adapter's current data.
        ListView list = list(a);
        return list.getAdapter().getView(i, null, list);
    }

    private void addAddress(UserAddressListActivity list, String name, String phone, String address) {
        // Confirm on the list screen opens the add form.
        confirm(list);
        AddAddressActivity add = follow(list, AddAddressActivity.class);
        type(add, R.id.nick_name, name);
        type(add, R.id.phone, phone);
        type(add, R.id.address, address);
        // Counting rows before saving lets the wait detect the list refresh.
        int rows = list(list).getAdapter().getCount();
        confirm(add);
        waitUntil(add::isFinishing);
        assertEquals("添加成功", lastToast().toString());
        waitUntil(() -> list(list).getAdapter().getCount() == rows + 1);
    }

    @Test
    public void addressesListedAddedUpdatedDeletedAndHandedBackToTheOrder() throws Exception {
        String phone = "13744000003";
        signInFresh(phone);
        // A one-item order of product 7, passed to the buy screen as its product list extra.
        ProductModel product = new ProductModel();
        product.parseFromJSON("{\"id\":\"7\",\"productName\":\"婴儿配方奶粉1段 900g\",\"productPrice\":\"99.00\"}");
        ArrayList<BuyActivity.BuyProductModelInfo> items = new ArrayList<>();
        items.add(new BuyActivity.BuyProductModelInfo(product, "1"));
        Intent buyIntent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BuyActivity.class);
        buyIntent.putExtra(BuyActivity.PARAMS_KEY_BUY_PRODUCT_LIST, items);
        BuyActivity buy = launch(BuyActivity.class, buyIntent);
        waitUntil(() -> buy.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);

        // The address area on the order opens the address list for choosing.
        click(buy, R.id.all_my_layout);
        UserAddressListActivity addresses = follow(buy, UserAddressListActivity.class);
        // A new account has no addresses, which the empty layout's text reports.
        waitUntil(() -> addresses.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
        assertEquals("暂无收货人地址", text(addresses, R.id.no_data_layout));

        addAddress(addresses, "王芳", "13512345678", "南京市鼓楼区中山路1号");
        assertEquals(View.VISIBLE, addresses.findViewById(R.id.main_layout).getVisibility());
        // The arrow on a row opens the edit form, filled in with that row's address.
        row(addresses, 0).findViewById(R.id.jian_tou).performClick();
        UpdateAddressActivity update = follow(addresses, UpdateAddressActivity.class);
        assertEquals("王芳", text(update, R.id.nick_name));
        type(update, R.id.address, "南京市鼓楼区中山路2号");
        confirm(update);
        waitUntil(update::isFinishing);
        assertEquals("修改成功", lastToast().toString());
        waitUntil(() -> "南京市鼓楼区中山路2号".equals(
                ((android.widget.TextView) row(addresses, 0).findViewById(R.id.address)).getText().toString()));

        addAddress(addresses, "李强", "13612345678", "苏州市姑苏区1号");
        // Long-pressing row 1 opens a dialog with a delete button. The server keeps 李强 afterwards,
        // so after the second add row 1 held 王芳: the newest address is listed first.
        assertTrue(row(addresses, 1).performLongClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitUntil(() -> list(addresses).getAdapter().getCount() == 1);
        assertEquals("删除成功", lastToast().toString());
        // The server holds only the remaining address.
        JSONArray held = server.account(phone).getJSONArray("addresses");
        assertEquals(1, held.length());
        assertEquals("李强", held.getJSONObject(0).getString("userName"));

        // Tapping a row chooses it and closes the list with a result.
        row(addresses, 0).performClick();
        assertTrue(addresses.isFinishing());
        // The list's result is handed to the buy screen directly, which then fills in the name,
        // phone and address.
        shadowOf(buy).receiveResult(addresses.getIntent(), shadowOf(addresses).getResultCode(),
                shadowOf(addresses).getResultIntent());
        assertEquals("李强", text(buy, R.id.name));
        assertEquals("13612345678", text(buy, R.id.phone));
        assertEquals("苏州市姑苏区1号", text(buy, R.id.address));
    }

    @Test
    public void addressFormsCheckTheirFieldsAndSendNothing() {
        signInFresh("13744000004");
        UserAddressListActivity addresses = launch(UserAddressListActivity.class);
        confirm(addresses);
        AddAddressActivity add = follow(addresses, AddAddressActivity.class);
        // Checks run in order: nickname, empty phone, phone format, address. Each failure shows
        // its own toast.
        int added = server.calls("api.product.addUserAddress");
        confirm(add);
        assertEquals("昵称不能为空", lastToast().toString());
        type(add, R.id.nick_name, "王芳");
        confirm(add);
        assertEquals("电话不能为空", lastToast().toString());
        type(add, R.id.phone, "1351234");
        confirm(add);
        assertEquals("请输入正确得手机号", lastToast().toString());
        type(add, R.id.phone, "13512345678");
        confirm(add);
        assertEquals("地址不能为空", lastToast().toString());
        AppDriver.settle();
        // None of the refused saves reached the server.
        assertEquals(added, server.calls("api.product.addUserAddress"));
    }
}
