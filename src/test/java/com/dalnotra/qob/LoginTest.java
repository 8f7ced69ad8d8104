/*
 * Checks the login screen that a fresh start shows. A known phone with the right password finishes
 * the screen with RESULT_OK and a signed-in user, after which Home shows a hint from the server. A
 * wrong password shows the server's error and keeps the screen open, and empty fields are refused
 * on the screen without any login call. login, home and server come from AppDriver.FreshStart.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.click;
import static com.dalnotra.qob.AppDriver.lastToast;
import static com.dalnotra.qob.AppDriver.type;
import static com.dalnotra.qob.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.dalnotra.qob.user.UserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppDriver.FreshStart {

    @Test
    public void freshStartShowsLoginScreen() {
        assertEquals("登录", ((TextView) login.findViewById(R.id.center_text)).getText().toString());
        assertFalse(UserHelper.getInstance().isLogin());
    }

    @Test
    public void loginReturnsHomeWithTheServersHints() {
        type(login, R.id.phone_number, "13800000000");
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        // Waits for the login screen to finish itself.
        waitUntil(login::isFinishing);
        assertEquals("登录成功", lastToast().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserHelper.getInstance().isLogin());

        // The result is handed to Home by hand, then Home is paused and resumed before the hint
        // text is awaited.
        shadowOf(home.get()).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        home.pause().resume();
        TextView hint = (TextView) home.get().findViewById(R.id.hint_left_1);
        waitUntil(() -> "新品上架".equals(hint.getText().toString()));
        assertFalse(home.get().isFinishing());
        // Home must not start any further activity once the user is signed in.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        type(login, R.id.phone_number, "13800000000");
        type(login, R.id.password, "wrong");
        click(login, R.id.login);
        waitUntil(() -> "用户名或密码错误".equals(String.valueOf(lastToast())));
        // After the error, the screen stays open and the user stays signed out.
        assertFalse(login.isFinishing());
        assertFalse(UserHelper.getInstance().isLogin());
    }

    @Test
    public void emptyFieldsShowTheScreensToastAndSendNothing() {
        // Recorded first, so the final check shows that neither refused attempt reached the
        // server.
        int before = server.calls("api.user.login");
        click(login, R.id.login);
        // Read at once, without waiting, because these checks happen on the screen before any
        // request.
        assertEquals("用户名不能为空", lastToast().toString());
        type(login, R.id.phone_number, "13800000000");
        click(login, R.id.login);
        assertEquals("密码不能为空", lastToast().toString());
        // settle lets any request that was sent arrive, so an unchanged count really means nothing
        // was sent.
        AppDriver.settle();
        assertEquals(before, server.calls("api.user.login"));
    }
}
