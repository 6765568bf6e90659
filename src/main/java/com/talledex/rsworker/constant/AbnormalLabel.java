package com.talledex.rsworker.constant;

/**
 * The abnormal labels sent, comma-joined, as abnormalLabel when an order is finished.
 */
public class AbnormalLabel {
    // 商品异常
    public static final String PRODUCT_ABNORMAL = "PRODUCT_ABNORMAL";
    // 仅送货未卸货
    public static final String SEND_ONLY_NO_LOAD = "SEND_ONLY_NO_LOAD";
    // 现场拒收
    public static final String REJECTION_SITE = "REJECTION_SITE";
    // 定位异常
    public static final String ABNORMAL_POSITIONING = "ABNORMAL_POSITIONING";
    // 异常返货
    public static final String ABNORMAL_RETURN = "ABNORMAL_RETURN";
    // 未提货
    public static final String NOT_PICK_UP = "NOT_PICK_UP";
}
