/*
 * Maps each appointment failure reason's display text to its code.
 */
package com.talledex.rsworker.enums;

/**
 * Reasons an appointment failed. The names are the entries of R.array.appointment_reason_data;
 * the value is what the server receives as dispatchFailType.
 */
public enum DispatchFailType {
    NO_ANSWER("顾客电话无人接听", "1"),
    PHONE_OFF("顾客电话关机或停机", "2"),
    WRONG_NUMBER("顾客电话号码错误", "3"),
    CUSTOMER_REFUSED("顾客拒绝上门服务", "4"),
    TIME_UNDECIDED("顾客暂时无法确定上门时间", "5"),
    GOODS_NOT_ARRIVED("货物未到", "6"),
    ADDRESS_ERROR("地址错误或超出服务范围", "7"),
    OTHER("其它原因", "8");

    /**
     * Display text; unlike Enum.name(), which returns the identifier such as NO_ANSWER.
     */
    private final String name;
    private final String value;

    DispatchFailType(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The value of the reason with this name, or null when no reason has it.
     */
    public static String getValueByName(String name) {
        // Exact, case-sensitive match on the text: "货物未到" gives "6", while a null name, or one
        // with extra spaces, gives null.
        for (DispatchFailType type : values()) {
            if (type.name.equals(name)) {
                return type.value;
            }
        }
        return null;
    }
}
