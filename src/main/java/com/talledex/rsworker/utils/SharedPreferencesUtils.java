/*
 * Reads and writes strings and booleans in one private preferences file; every method goes through
 * prefs(), so all calls reach the same file whichever Context is passed.
 */
package com.talledex.rsworker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talledex.rsworker.RedShirtApplication;

/**
 * 应用自己的偏好设置文件的读写
 */
public class SharedPreferencesUtils {
    private static final String PREFS_NAME = "rsworker";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setSharedPreferences(String key, String value, Context context) {
        // apply writes to disk in the background, but a read straight after already sees the new
        // value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setSharedPreferences(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 未保存时返回空字符串
     */
    public static String getSharedPreferences(String key, Context context) {
        // A missing key and a stored empty string look the same here, both giving an empty string.
        return prefs(context).getString(key, "");
    }

    /**
     * 从应用的偏好设置读取，未保存时返回 defaultValue
     */
    public static String getSharedPreferences(String key, String defaultValue) {
        // Uses the application instance instead of a passed Context, so it works where no Context
        // is at hand.
        return prefs(RedShirtApplication.getInstance()).getString(key, defaultValue);
    }

    public static boolean getBooleanSharedPreferences(String key, Context context) {
        // A missing key reads as false.
        return prefs(context).getBoolean(key, false);
    }
}
