/*
 * Tests signing in with the qq and weibo buttons and recovering a password by email or by phone,
 * driving real screens under Robolectric through AppDriver. Each test inherits FreshStart's setup,
 * so the ApiServer is running, Home has been created and the login screen Home started is in
 * `login`. Steps are checked through toasts, activity results, what a follow-up screen shows and
 * how often the server saw each API method. The private signIn helper ends several tests by
 * proving which password the server now accepts.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AccountRegisterTest.text;
import static com.dalnotra.qob.AppDriver.click;
import static com.dalnotra.qob.AppDriver.follow;
import static com.dalnotra.qob.AppDriver.lastToast;
import static com.dalnotra.qob.AppDriver.type;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalnotra.qob.activities.ChangePasswordActivity;
import com.dalnotra.qob.activities.GetPasswordActivity;
import com.dalnotra.qob.activities.LoginActivity;
import com.dalnotra.qob.activities.RegisterUserInfoActivity;
import com.dalnotra.qob.user.UserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sign-in with QQ and Weibo, and password recovery by email and by phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest extends AppDriver.FreshStart {

    /** Signs in on a fresh login screen; answers the toast. */
    private static String signIn(String name, String password) {
        // A new LoginActivity is launched on every call because the test's own login screen may
        // already be finishing.
        LoginActivity screen = AppDriver.launch(LoginActivity.class);
        type(screen, R.id.phone_number, name);
        type(screen, R.id.password, password);
        // The count is taken before the tap so the wait below needs a toast shown after it.
        // Reading lastToast straight away could return an older one. The toast text is returned
        // whether it reports success or failure, so callers can assert either.
        int toasts = ShadowToast.shownToastCount();
        click(screen, R.id.login);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        return lastToast().toString();
    }

    /**
     * Tests the third-party sign-in buttons, and a sign-in again after logging out.
     */
    @Test
    public void qqAndWeiboSignInANewAccountAndGoOnToTheUserInfoForm() {
        // A successful third-party sign-in finishes the login screen with RESULT_OK and also
        // starts the user info form.
        click(login, R.id.qq);
        waitUntil(login::isFinishing);
        assertEquals("登录成功", lastToast().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        RegisterUserInfoActivity user = follow(login, RegisterUserInfoActivity.class);
        assertEquals("QQ用户", text(user, R.id.nick_name));
        // The phone field stays empty because this sign-in path supplies no phone number.
        assertEquals("", text(user, R.id.phone));
        // UserHelper's signed-in state is awaited on its own because it can lag behind the screen
        // finishing.
        waitUntil(() -> UserHelper.getInstance().isLogin());
        // Delivers the login result to Home as the system would; with RESULT_OK, Home must stay
        // open.
        shadowOf(home.get()).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        assertFalse(home.get().isFinishing());

        // exit signs the user out, so a fresh login screen is needed for the next button.
        UserHelper.getInstance().exit();
        LoginActivity again = AppDriver.launch(LoginActivity.class);
        // Baseline count, so the check below counts only the single otherLogin request this tap
        // makes.
        int calls = server.calls("api.user.otherLogin");
        click(again, R.id.weibo);
        waitUntil(again::isFinishing);
        assertEquals(calls + 1, server.calls("api.user.otherLogin"));
        RegisterUserInfoActivity weiboUser = follow(again, RegisterUserInfoActivity.class);
        assertEquals("5811906273", text(weiboUser, R.id.nick_name));
        waitUntil(() -> UserHelper.getInstance().isLogin());

        // Logged out, QQ signs in again: the app's logout ended the QQ session too.
        UserHelper.getInstance().exit();
        LoginActivity third = AppDriver.launch(LoginActivity.class);
        click(third, R.id.qq);
        waitUntil(third::isFinishing);
        // Two requests past the baseline show that the second qq tap reached the server again
        // instead of reusing an earlier session.
        assertEquals(calls + 2, server.calls("api.user.otherLogin"));
    }

    /**
     * A failed sign-in must not leave the qq button stuck: the same screen's next tap goes back to
     * the server.
     */
    @Test
    public void qqTriedAgainAfterAFailedServerSignInGoesOnToTheServer() {
        server.setDown(true);
        try {
            int toasts = ShadowToast.shownToastCount();
            click(login, R.id.qq);
            waitUntil(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("网络连接失败", lastToast().toString());
        } finally {
            server.setDown(false);
        }
        // Counted after the outage, so calls + 1 is the retry alone.
        int calls = server.calls("api.user.otherLogin");
        click(login, R.id.qq);
        waitUntil(login::isFinishing);
        assertEquals("登录成功", lastToast().toString());
        assertEquals(calls + 1, server.calls("api.user.otherLogin"));
    }

    /**
     * Email recovery: the server mails a new password, the old one stops working and the mailed
     * one signs in.
     */
    @Test
    public void recoverByEmailMailsANewPasswordThatSignsIn() {
        String email = "reset@example.com";
        server.addAccount(email, "oldpass1");
        click(login, R.id.get_password);
        GetPasswordActivity recover = follow(login, GetPasswordActivity.class);
        // Switching to email mode relabels the submit button, which is checked before typing.
        click(recover, R.id.select_email);
        assertEquals("发送", text(recover, R.id.submit));
        type(recover, R.id.user_name, email);
        click(recover, R.id.submit);
        waitUntil(recover::isFinishing);
        assertEquals("修改成功, 我们已将修改密码的链接发送至您的邮箱，请您查收并修改密码", lastToast().toString());

        // The first run of six digits in the mail is taken as the new password; m.group() is only
        // valid because find() returned true.
        Matcher m = Pattern.compile("\\d{6}").matcher(server.lastMail(email));
        assertTrue(m.find());
        assertEquals("用户名或密码错误", signIn(email, "oldpass1"));
        assertEquals("登录成功", signIn(email, m.group()));
    }

    /**
     * Phone recovery: SMS code, then the change screen's checks, then the new password.
     */
    @Test
    public void recoverByPhoneWithTheCodeThenTheNewPasswordTwice() {
        String phone = "13733000001";
        server.addAccount(phone, "oldpass1");
        click(login, R.id.get_password);
        GetPasswordActivity recover = follow(login, GetPasswordActivity.class);
        type(recover, R.id.user_name, phone);
        click(recover, R.id.get_vcode);
        // String.valueOf keeps the check from throwing while no toast text exists yet.
        waitUntil(() -> "验证码发送成功".equals(String.valueOf(lastToast())));
        // The code is read from the server's record of the last SMS sent to this phone.
        type(recover, R.id.vcode, server.lastSmsCode(phone));
        click(recover, R.id.submit);
        ChangePasswordActivity change = follow(recover, ChangePasswordActivity.class);

        // These checks run on the tap itself, in order: empty new password, empty confirmation,
        // then a mismatch. That is why no wait is needed between them.
        click(change, R.id.login);
        assertEquals("新密码不能为空", lastToast().toString());
        type(change, R.id.password1, "newpass2");
        click(change, R.id.login);
        assertEquals("确认密码不能为空", lastToast().toString());
        type(change, R.id.password2, "newpass3");
        click(change, R.id.login);
        assertEquals("两次输入的密码不一致", lastToast().toString());
        type(change, R.id.password2, "newpass2");
        click(change, R.id.login);
        waitUntil(change::isFinishing);
        assertEquals("密码修改成功", lastToast().toString());
        // Passes the change screen's result back to the recovery screen, which then finishes
        // itself.
        shadowOf(recover).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), null);
        assertTrue(recover.isFinishing());

        assertEquals("用户名或密码错误", signIn(phone, "oldpass1"));
        assertEquals("登录成功", signIn(phone, "newpass2"));
    }

    /**
     * Local input checks, a wrong SMS code refused by the server, an unregistered email, and the
     * change screen opened without parameters.
     */
    @Test
    public void recoveryChecksAndTheServersRefusals() {
        String phone = "13733000002";
        server.addAccount(phone, "oldpass1");
        click(login, R.id.get_password);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The recovery screen is built through a controller instead of follow so the test can
        // later pause, stop and restart it.
        ActivityController<GetPasswordActivity> controller = Robolectric.buildActivity(GetPasswordActivity.class, intent).setup();
        GetPasswordActivity recover = controller.get();
        int sent = server.calls("api.user.sms.send");
        // Seven digits fail the phone check on both buttons before any request is made.
        type(recover, R.id.user_name, "1373300");
        click(recover, R.id.get_vcode);
        assertEquals("请输入正确的手机号", lastToast().toString());
        click(recover, R.id.submit);
        assertEquals("请输入正确的手机号", lastToast().toString());
        type(recover, R.id.user_name, phone);
        click(recover, R.id.submit);
        assertEquals("验证码不能为空", lastToast().toString());
        // settle gives any request time to land. An unchanged SMS count then shows that none of
        // the rejected taps sent a code.
        AppDriver.settle();
        assertEquals(sent, server.calls("api.user.sms.send"));

        // A wrong code: the server refuses, and back on the recovery screen no spinner is left up.
        type(recover, R.id.vcode, "000000");
        // Submitting a code opens the change screen without asking the server. The code is refused
        // only when the new password is sent from there.
        click(recover, R.id.submit);
        // Stopping the recovery screen models it being covered by the change screen while the
        // request runs.
        controller.pause().stop();
        ChangePasswordActivity change = follow(recover, ChangePasswordActivity.class);
        type(change, R.id.password1, "newpass2");
        type(change, R.id.password2, "newpass2");
        click(change, R.id.login);
        waitUntil(() -> "验证码错误".equals(String.valueOf(lastToast())));
        assertFalse(change.isFinishing());
        // Brought back to the foreground, the recovery screen must have dropped its loading
        // fragment even though the refusal came while it was stopped.
        controller.restart().resume();
        AppDriver.settle();
        assertNull(recover.getSupportFragmentManager().findFragmentByTag("loading"));
        // The refused change left the old password in force.
        assertEquals("登录成功", signIn(phone, "oldpass1"));

        // An address nobody registered.
        click(recover, R.id.select_email);
        type(recover, R.id.user_name, "nobody@example.com");
        click(recover, R.id.submit);
        waitUntil(() -> "该邮箱未注册".equals(String.valueOf(lastToast())));
        assertFalse(recover.isFinishing());
        type(recover, R.id.user_name, "nobody@");
        click(recover, R.id.submit);
        assertEquals("请输入正确的邮箱", lastToast().toString());

        // Launched with a bare intent, the change screen shows an error toast and finishes
        // immediately.
        ChangePasswordActivity bare = AppDriver.launch(ChangePasswordActivity.class);
        assertEquals("参数错误", lastToast().toString());
        assertTrue(bare.isFinishing());
    }
}
