/*
 * Lists the service types with the key string for each.
 */
package com.talledex.rsworker.enums;

/**
 * Service types of an order; getKey() is the order detail's orderType value.
 */
public enum OrderType {
    INSTALL("install"),                         // 安装
    REPAIR("repair"),                           // 维修
    RETURN_GOODS("return_goods"),               // 返货
    SEND_NEW_BACK_OLD("send_new_back_old"),     // 送新取旧
    DELIVERY_DOWNSTAIRS("delivery_downstairs"); // 送货到楼下

    private final String key;

    OrderType(String key) {
        this.key = key;
    }

    /**
     * No reverse lookup exists here; to map a key back, compare it with each constant's getKey()
     * using equals.
     */
    public String getKey() {
        return key;
    }
}
