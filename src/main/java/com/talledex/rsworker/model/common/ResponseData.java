/*
 * Bean for one reply: code, msg and data are all text and start null, and data is kept as raw
 * text, so this class does no JSON parsing.
 */
package com.talledex.rsworker.model.common;

/**
 * The server's reply: code ("1" success, "-1" not logged in), msg, and data as JSON text.
 */
public class ResponseData {
    private String code;
    private String msg;
    private String data;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
