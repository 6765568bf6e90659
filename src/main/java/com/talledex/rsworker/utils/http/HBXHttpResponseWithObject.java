/*
 * Holds a server reply: code and msg as text, and data as an untyped object that callers cast or
 * turn into text.
 */
package com.talledex.rsworker.utils.http;

/**
 * The server's reply with data kept as parsed JSON (a JSONObject or JSONArray, whose toString()
 * is its JSON text).
 */
public class HBXHttpResponseWithObject {
    private String code;
    private String msg;
    /**
     * Declared as Object so one type can carry either an object or an array; check with instanceof
     * before casting.
     */
    private Object data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
