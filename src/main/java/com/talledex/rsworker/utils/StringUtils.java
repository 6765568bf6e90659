/*
 * Null-safe emptiness checks; whitespace-only text such as " " counts as not empty.
 */
package com.talledex.rsworker.utils;

/**
 * 字符串判空，null 视为空
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
