/*
 * Splits comma-separated text into a list of strings.
 */
package com.talledex.rsworker.utils;

import java.util.ArrayList;
import java.util.List;

public class CommonUtil {

    /**
     * 逗号分隔的字符串转为 ArrayList，null 或空串得到空列表
     */
    public static List<String> StringToList(String str) {
        ArrayList<String> list = new ArrayList<>();
        if (StringUtils.isEmpty(str)) {
            return list;
        }
        // Empty pieces are skipped and nothing is trimmed: "a,,b" gives [a, b], while " c" stays "
        // c" with its space.
        for (String item : str.split(",")) {
            if (item.length() > 0) {
                list.add(item);
            }
        }
        return list;
    }
}
