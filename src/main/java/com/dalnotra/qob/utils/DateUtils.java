/*
 * Formats the current moment as a date string.
 */
package com.dalnotra.qob.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurrentDate() {
        // Uses the device's default time zone and locale, with a new formatter on every call.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
