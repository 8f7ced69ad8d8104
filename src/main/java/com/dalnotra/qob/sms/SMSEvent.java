package com.dalnotra.qob.sms;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSEvent {

    /**
     * 发送短信的手机号
     */
    public final String phoneNumber;
    /**
     * 短信的内容
     */
    public final String content;

    public SMSEvent(String phoneNumber, String content) {
        this.phoneNumber = phoneNumber;
        this.content = content;
    }

    /**
     * 获取收到的短信验证码
     */
    public String getLoginCode() {
        // Returns "" unless the content contains 验证码. Otherwise it is the first run of digits after
        // 验证码, so other numbers stay out. For example, "验证码1234，5分钟" gives "1234".
        String loginCode = "";
        boolean isGetLoginCode = false;
        if (!TextUtils.isEmpty(content)) {
            if (content.contains("验证码")) {
                isGetLoginCode = true;
            }
        }
        if (isGetLoginCode) {
            //验证码后的第一串数字
            String regEx = "[0-9]+";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(content.substring(content.indexOf("验证码")));
            if (m.find()) {
                loginCode = m.group();
            }
        }

        return loginCode;
    }
}
