/*
 * Formats a time given in whole seconds since the epoch with a caller's SimpleDateFormat pattern
 * in the default time zone.
 */
package com.dordator.android.happystudy.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间格式化，时间以秒为单位。
 */
public class TimerHelper {

    public static String getFromatDate(String pattern, long seconds) {
        // Seconds become milliseconds first, e.g. 90 becomes 90000 ms.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(seconds * 1000);
    }
}
