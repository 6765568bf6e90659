/*
 * Reads the device clock and returns the current moment as epoch milliseconds, as the hour of day,
 * or as text in one of three fixed numeric patterns.
 */
package com.talledex.rsworker.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 当前时间戳（毫秒）
     */
    public static long getTimestampByTime() {
        return System.currentTimeMillis();
    }

    /**
     * 当前时间，yyyyMMddHHmmss，用于文件名
     */
    public static String getTimestamp() {
        return format("yyyyMMddHHmmss");
    }

    /**
     * 今天，yyyy-MM-dd
     */
    public static String getDay() {
        return format("yyyy-MM-dd");
    }

    /**
     * 当前小时（0-23）
     */
    public static int getHour() {
        // Uses the default time zone and the 24-hour field, so 3 PM gives 15.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss
     */
    public static String getCurr() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A new SimpleDateFormat is built on every call, so no formatter is shared between threads;
     * the default time zone applies.
     */
    private static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
