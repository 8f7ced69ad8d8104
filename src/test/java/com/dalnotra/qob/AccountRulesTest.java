/*
 * Checks the rules the account screens rely on, with no screens involved: which phone numbers and
 * emails ValidatorUtil accepts, how SMSEvent finds the verification code in a message, and how
 * NormalProtocol and LoginProtocol turn a reply, a refusal, or a missing or unreadable body into
 * success or an error text.
 */
package com.dalnotra.qob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnotra.qob.network.model.LoginProtocol;
import com.dalnotra.qob.network.model.NormalProtocol;
import com.dalnotra.qob.sms.SMSEvent;
import com.dalnotra.qob.utils.ValidatorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the account jobs rest on that their screen tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void phoneIsAnElevenDigitMainlandMobileAndEmailNeedsNameAtDomainDotTop() {
        // Numbers starting 13 and 19 pass; the rejected ones show that the length must be exactly
        // 11, the second digit matters ("128..." fails), and no prefix, letter or space is
        // allowed.
        assertTrue(ValidatorUtil.isPhone("13800138000"));
        assertTrue(ValidatorUtil.isPhone("19912345678"));
        for (String bad : new String[] {"", "1380013800", "138001380001", "12800138000", "23800138000",
                "+8613800138000", "1380013800a", " 13800138000"}) {
            assertFalse(bad, ValidatorUtil.isPhone(bad));
        }
        assertTrue(ValidatorUtil.isEmail("mama@example.com"));
        assertTrue(ValidatorUtil.isEmail("li.na+qob@mail.example.com.cn"));
        // Each rejected address lacks one part: a name, the @, a dot-separated domain, or it has a
        // space or a second @.
        for (String bad : new String[] {"", "mama", "mama@", "mama@example", "@example.com", "ma ma@example.com",
                "mama@@example.com"}) {
            assertFalse(bad, ValidatorUtil.isEmail(bad));
        }
    }

    @Test
    public void smsCodeIsTheFirstNumberAfterTheWordVerificationCode() {
        assertEquals("482389", new SMSEvent("10690000", "【趣宝网】您的验证码是482389，请勿告诉他人。").getLoginCode());
        assertEquals("1234", new SMSEvent("10690000", "验证码1234，5分钟内有效").getLoginCode());
        // The 10 before the keyword is ignored, so only digits after 验证码 count.
        assertEquals("5678", new SMSEvent("10690000", "10分钟内有效，验证码5678").getLoginCode());
        // A message without the keyword, or with no body, gives an empty code, never null.
        assertEquals("", new SMSEvent("10690000", "您的快递已到，取件码8899").getLoginCode());
        assertEquals("", new SMSEvent("10690000", null).getLoginCode());
    }

    @Test
    public void aFailureEnvelopeOrAnUnreadableBodyIsAFailureWithItsText() {
        NormalProtocol refused = new NormalProtocol();
        // A nonzero code fails and the server's errorDetail is kept; with no errorDetail the
        // default "请求失败" is used.
        assertFalse(refused.parseFromJSON("{\"code\":1,\"errorDetail\":\"验证码错误\"}"));
        assertEquals("验证码错误", refused.getErrorDetail());
        NormalProtocol bare = new NormalProtocol();
        assertFalse(bare.parseFromJSON("{\"code\":2}"));
        assertEquals("请求失败", bare.getErrorDetail());
        assertTrue(new NormalProtocol().parseFromJSON("{\"code\":0}"));

        LoginProtocol noData = new LoginProtocol();
        // LoginProtocol needs a data part, so code 0 alone fails as a parse error.
        assertFalse(noData.parseFromJSON("{\"code\":0}"));
        assertEquals("数据解析失败", noData.getErrorDetail());
        NormalProtocol html = new NormalProtocol();
        assertFalse(html.parseFromJSON("<html>502 Bad Gateway</html>"));
        assertEquals("数据解析失败", html.getErrorDetail());
        NormalProtocol unread = new NormalProtocol();
        // A null body is reported as a network failure, separate from a body that is not valid
        // JSON.
        assertFalse(unread.parseFromJSON(null));
        assertEquals("网络连接失败", unread.getErrorDetail());
    }
}
