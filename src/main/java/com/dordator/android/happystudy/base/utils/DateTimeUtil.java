/*
 * Two static date helpers that work on epoch milliseconds in the device's default time zone: one
 * formats with a pattern, the other counts whole years up to today.
 */
package com.dordator.android.happystudy.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具，时间都是毫秒。
 */
public class DateTimeUtil {

    public static String longToDate(long millis, String pattern) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; format
        // accepts the long as a boxed Number.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(millis);
    }

    /** 从 millis 到今天的整年数，用于年龄和教龄 */
    public static int getAgeByTimeMap(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - then.get(Calendar.YEAR);
        // month*100+day orders month and day as one number (Calendar.MONTH counts from 0). With
        // then at month 8, day 15 (815) and now at month 2, day 1 (201), 201 < 815, so one year is
        // taken off.
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < then.get(Calendar.MONTH) * 100 + then.get(Calendar.DAY_OF_MONTH)) {
            years--;
        }
        // A time in the future gives a negative difference, which is clamped to 0.
        return Math.max(years, 0);
    }
}
