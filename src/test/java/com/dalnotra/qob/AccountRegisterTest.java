/*
 * Drives the registration screens under Robolectric against the fake server, starting from the
 * login and home screens and server set up by AppDriver.FreshStart. The static helpers read
 * fields, press the title-bar button, write a real PNG, choose it in the image picker, set a date
 * dialog and deliver an SMS broadcast; AccountSettingsTest reuses text, picture and pick. Each
 * test moves through the screens in the order the app opens them and waits on toasts for the
 * server's asynchronous replies. It then checks what the server stored, and hands activity results
 * back by hand with receiveResult.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.click;
import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.lastToast;
import static com.dalnotra.qob.AppDriver.type;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotra.qob.activities.RegisterActivity;
import com.dalnotra.qob.activities.RegisterBabyInfoActivity;
import com.dalnotra.qob.activities.RegisterUserInfoActivity;
import com.dalnotra.qob.user.UserHelper;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Registration: phone and email modes, SMS code, then the user-info and baby forms. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest extends AppDriver.FreshStart {

    // ---- helpers shared by the account tests ----

    static String text(Activity a, int id) {
        // Works for any TextView subclass, so it also reads EditText and Button labels such as the
        // countdown on get_vcode.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Saves the action bar's right-hand text button (下一步, 完成, 保存...). */
    static void confirm(Activity a) {
        click(a, R.id.txt_title_right);
    }

    /** A real PNG in the folder the picker lists. */
    static File picture(String name) throws Exception {
        // mkdirs comes first because the sandboxed public folder may not exist yet; the write then
        // cannot fail for a missing parent.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        // ImageIO writes a genuine 64×48 PNG, so code that decodes the file gets a real bitmap;
        // calling again with the same name overwrites the file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Picks the file in the picker the screen has just opened and hands the result back. */
    static void pick(Activity from, File file) {
        // follow returns the picker the screen just started, so pick must come straight after the
        // click that opens it.
        MultiImageSelectorActivity picker = follow(from, MultiImageSelectorActivity.class);
        // The picker's layout is found by position: child 1 of its root is the list and child 2 is
        // the button that confirms the choice.
        View root = ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) ((android.view.ViewGroup) root).getChildAt(1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared to the bare file name, so a file in another folder with
            // the same name would also be clicked.
            if (file.getName().equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        ((Button) ((android.view.ViewGroup) root).getChildAt(2)).performClick();
        // Confirming must finish the picker; otherwise it has set no result to hand back.
        assertTrue(picker.isFinishing());
        // Robolectric does not route results between activities, so the picker's result code and
        // intent are passed to the opener's onActivityResult here.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    /** Chooses the date in the date dialog the screen has just shown. */
    static void chooseDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The helper takes a 1-based month and DatePicker uses 0-based months, so chooseDate(2024,
        // 3, 8) calls updateDate(2024, 2, 8) and the field then shows "2024-3-8".
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that pressing OK posts, so the field is filled
        // before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An incoming SMS as the phone's radio delivers it (a GSM SMS-DELIVER PDU, UCS-2 text). */
    static void receiveSms(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // A zero first byte leaves the service-centre field empty, so the sender address follows
        // the first octet.
        pdu.write(0);
        pdu.write(0x04);
        // The address length counts digits, not bytes, so it is written before any padding is
        // added.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed two per byte with each pair swapped, and an odd count is padded with
        // F: "10690000" gives 0x01 0x96 0x00 0x00, and "123" becomes "123F", giving 0x21 0xF3.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0);
        // This coding byte goes with the UTF-16BE body written below; the seven bytes after it
        // fill the fixed-size timestamp field.
        pdu.write(0x08);
        for (int b : new int[] {0x52, 0x10, 0x10, 0, 0, 0, 0}) {
            pdu.write(b);
        }
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The user-data length is the body's byte count, two bytes per character in UTF-16BE.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        // Sent as "3gpp" so the PDU is parsed as GSM, and idling afterwards lets the receiver
        // handle the broadcast before the caller asserts.
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- tests ----

    @Test
    public void registerByPhoneWithTheSmsCodeThenProfileAndBabyEndsSignedInAtHome() throws Exception {
        String phone = "13722000001";
        click(login, R.id.register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.user_name, phone);
        click(register, R.id.get_vcode);
        // The button is disabled as soon as it is clicked, before the server has answered.
        assertFalse(register.findViewById(R.id.get_vcode).isEnabled());
        waitUntil(() -> "验证码发送成功".equals(String.valueOf(lastToast())));
        // The fake server records the code it sent, and the test uses it in place of a real SMS.
        String code = server.lastSmsCode(phone);
        assertNotNull(code);
        // One second into the countdown the label reads 59 seconds, so the countdown starts at 60
        // and ticks once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("(59s)后获取", text(register, R.id.get_vcode));
        receiveSms("10690000", "【趣宝网】您的注册验证码是" + code + "，请勿告诉他人。");
        // Receiving the broadcast is enough to fill the code field; the test never types the code
        // here.
        assertEquals(code, text(register, R.id.vcode));
        // After a further 60 seconds the countdown has run out, so the button reads "get again"
        // and is enabled once more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", text(register, R.id.get_vcode));
        assertTrue(register.findViewById(R.id.get_vcode).isEnabled());

        type(register, R.id.password, "abc123");
        click(register, R.id.submit);
        waitUntil(() -> "注册成功".equals(String.valueOf(lastToast())));
        // A successful registration also signs the user in, before any profile data is given.
        assertTrue(UserHelper.getInstance().isLogin());

        RegisterUserInfoActivity user = follow(register, RegisterUserInfoActivity.class);
        // The phone registered with is carried over and locked.
        assertEquals(phone, text(user, R.id.phone));
        assertFalse(user.findViewById(R.id.phone).isEnabled());
        type(user, R.id.nick_name, "小米妈妈");
        type(user, R.id.address, "杭州市西湖区文三路1号");
        click(user, R.id.img);
        pick(user, picture("avatar.png"));
        confirm(user);
        waitUntil(() -> "添加成功".equals(String.valueOf(lastToast())));

        RegisterBabyInfoActivity baby = follow(user, RegisterBabyInfoActivity.class);
        type(baby, R.id.baby_name, "小米");
        click(baby, R.id.baby_birth);
        chooseDate(2024, 3, 8);
        assertEquals("2024-3-8", text(baby, R.id.baby_birth));
        click(baby, R.id.img);
        pick(baby, picture("baby.png"));
        confirm(baby);
        // Confirming the last form finishes the baby screen, and the waits before it let each
        // upload and save reach the server.
        waitUntil(baby::isFinishing);

        // Each screen hands RESULT_OK back to the one that opened it, down to Home.
        shadowOf(user).receiveResult(baby.getIntent(), shadowOf(baby).getResultCode(), null);
        assertTrue(user.isFinishing());
        shadowOf(register).receiveResult(user.getIntent(), shadowOf(user).getResultCode(), null);
        assertTrue(register.isFinishing());
        shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), null);
        assertTrue(login.isFinishing());
        // Home takes the login screen's result, and after resume it must start nothing: no login
        // redirect, since the user is signed in.
        shadowOf(home.get()).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        home.pause().resume();
        assertFalse(home.get().isFinishing());
        assertEquals(null, shadowOf(home.get()).getNextStartedActivity());

        JSONObject held = server.account(phone);
        assertEquals("小米妈妈", held.getJSONObject("info").getString("userName"));
        assertEquals("杭州市西湖区文三路1号", held.getJSONObject("info").getString("address"));
        // Both avatars were uploaded, so the server stores file URLs under its own files path
        // rather than local paths.
        assertTrue(held.getJSONObject("info").getString("ico").startsWith("http://api.example/files/"));
        assertEquals("小米", held.getJSONObject("baby").getString("babyName"));
        assertEquals("2024-3-8", held.getJSONObject("baby").getString("birthDate"));
        assertTrue(held.getJSONObject("baby").getString("ico").startsWith("http://api.example/files/"));
    }

    @Test
    public void registerByEmailNeedsNoCodeAndLeavesThePhoneToFillIn() throws Exception {
        click(login, R.id.register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        // Email mode changes the hint to "邮箱" and hides bottom_view, and no code is requested
        // before submitting.
        click(register, R.id.select_email);
        assertEquals("邮箱", ((TextView) register.findViewById(R.id.user_name)).getHint().toString());
        assertEquals(View.GONE, register.findViewById(R.id.bottom_view).getVisibility());
        type(register, R.id.user_name, "mama@example.com");
        type(register, R.id.password, "abc123");
        click(register, R.id.submit);
        waitUntil(() -> "注册成功".equals(String.valueOf(lastToast())));
        RegisterUserInfoActivity user = follow(register, RegisterUserInfoActivity.class);
        // Nothing was registered with a phone, so the field is empty and left editable for the
        // user.
        assertEquals("", text(user, R.id.phone));
        assertTrue(user.findViewById(R.id.phone).isEnabled());
        assertTrue(UserHelper.getInstance().isLogin());
        assertEquals("", server.account("mama@example.com").getJSONObject("info").getString("phone"));
    }

    @Test
    public void eachFormsChecksShowTheirToastsAndSendNothing() {
        click(login, R.id.register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        // Call counts are taken first so the final checks compare against this test's own starting
        // point, whatever earlier setup already sent.
        int sms = server.calls("api.user.sms.send");
        int registered = server.calls("api.user.registere");
        int modified = server.calls("api.user.modify");
        // Seven digits fail the phone check on both the code button and submit.
        type(register, R.id.user_name, "1372200");
        click(register, R.id.get_vcode);
        assertEquals("请输入正确的手机号", lastToast().toString());
        click(register, R.id.submit);
        assertEquals("请输入正确的手机号", lastToast().toString());
        // With a valid phone and no password, the password check is what fails.
        type(register, R.id.user_name, "13722000002");
        click(register, R.id.submit);
        assertEquals("密码不能为空", lastToast().toString());
        // After switching to email mode, "mama@example" has no top-level domain and is refused.
        click(register, R.id.select_email);
        type(register, R.id.user_name, "mama@example");
        click(register, R.id.submit);
        assertEquals("请输入正确的邮箱", lastToast().toString());

        // The forms after registration, opened as the app opens them.
        RegisterUserInfoActivity user = AppDriver.launch(RegisterUserInfoActivity.class);
        confirm(user);
        assertEquals("昵称不能为空", lastToast().toString());
        type(user, R.id.nick_name, "小米妈妈");
        confirm(user);
        assertEquals("电话不能为空", lastToast().toString());
        // A short number is refused even though the field is no longer empty; the order of the
        // toasts shows each check runs only after the one before it passes.
        type(user, R.id.phone, "1234567");
        confirm(user);
        assertEquals("请输入正确得手机号", lastToast().toString());
        type(user, R.id.phone, "13722000002");
        confirm(user);
        assertEquals("地址不能为空", lastToast().toString());
        RegisterBabyInfoActivity baby = AppDriver.launch(RegisterBabyInfoActivity.class);
        confirm(baby);
        assertEquals("宝宝名称不能为空", lastToast().toString());
        type(baby, R.id.baby_name, "小米");
        confirm(baby);
        assertEquals("宝宝生日不能为空", lastToast().toString());

        // settle drains pending work, so any request a failed check had still sent would be
        // counted before the comparison.
        AppDriver.settle();
        assertEquals(sms, server.calls("api.user.sms.send"));
        assertEquals(registered, server.calls("api.user.registere"));
        assertEquals(modified, server.calls("api.user.modify"));
    }

    @Test
    public void theServerRefusesAWrongOrSpentCodeAndAKnownPhone() {
        String phone = "13722000003";
        click(login, R.id.register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.user_name, phone);
        click(register, R.id.get_vcode);
        // Waiting on the server, not on a toast, because only the stored code is needed here.
        waitUntil(() -> server.lastSmsCode(phone) != null);
        String code = server.lastSmsCode(phone);
        type(register, R.id.password, "abc123");
        // The wrong code is chosen to differ from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        type(register, R.id.vcode, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.submit);
        waitUntil(() -> "验证码错误".equals(String.valueOf(lastToast())));
        // A refused code leaves the user signed out, and the same screen can submit again with the
        // right code.
        assertFalse(UserHelper.getInstance().isLogin());
        type(register, R.id.vcode, code);
        click(register, R.id.submit);
        waitUntil(() -> "注册成功".equals(String.valueOf(lastToast())));

        // Signing out lets a fresh RegisterActivity submit the same phone; the server refuses it
        // as already registered.
        UserHelper.getInstance().exit();
        RegisterActivity again = AppDriver.launch(RegisterActivity.class);
        type(again, R.id.user_name, phone);
        type(again, R.id.password, "abc123");
        type(again, R.id.vcode, code);
        click(again, R.id.submit);
        waitUntil(() -> "该用户已注册".equals(String.valueOf(lastToast())));
        // Asking for a code for a phone that is already registered also fails on the server's
        // side.
        click(again, R.id.get_vcode);
        waitUntil(() -> "验证码发送失败".equals(String.valueOf(lastToast())));
        assertFalse(UserHelper.getInstance().isLogin());
    }
}
