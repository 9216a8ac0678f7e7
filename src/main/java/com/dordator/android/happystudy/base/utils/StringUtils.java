/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label by parsing it, comparing it with
 * the current time in minutes and calendar days, and falling back to the date part.
 */
package com.dordator.android.happystudy.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 文字工具（框架的 core.utils.StringUtils 之外的 App 部分）。
 */
public class StringUtils {

    /** "yyyy-MM-dd HH:mm:ss" 转成 刚刚 / N分钟前 / N小时前 / 昨天 / 前天 / 日期 */
    public static String friendlyTime(String time) {
        Calendar then = Calendar.getInstance();
        try {
            then.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
        } catch (ParseException | NullPointerException e) {
            // Unparsable or null input is returned unchanged, so the caller always gets a string
            // back (null for null).
            return time;
        }
        Calendar now = Calendar.getInstance();
        long minutes = (now.getTimeInMillis() - then.getTimeInMillis()) / 60000;
        // Days are counted only within the same calendar year; across a year boundary the
        // difference becomes Integer.MAX_VALUE, so the last day of one year seen on the first day
        // of the next shows the date rather than 昨天.
        int days = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                ? now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) : Integer.MAX_VALUE;
        if (days == 0) {
            if (minutes < 1) {
                return "刚刚";
            }
            // Integer division drops the remainder, e.g. 135 minutes gives "2小时前"; a later time on
            // the same day gives negative minutes and so "刚刚".
            return minutes < 60 ? minutes + "分钟前" : minutes / 60 + "小时前";
        }
        if (days == 1) {
            return "昨天";
        }
        if (days == 2) {
            return "前天";
        }
        // Every other difference, including a future day (negative days), keeps the first ten
        // characters, the "yyyy-MM-dd" part.
        return time.substring(0, 10);
    }
}
