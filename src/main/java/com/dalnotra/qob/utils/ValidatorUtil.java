/*
 * Checks user-typed phone numbers and email addresses against fixed patterns. A null input always
 * fails.
 */
package com.dalnotra.qob.utils;

import java.util.regex.Pattern;

public class ValidatorUtil {

    /**
     * 11-digit mainland mobile number, e.g. 13800138000.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
