/*
 * Bean for the update-check reply: msg is compared as text, and appUpdateVO stays null until
 * setAppUpdateVO stores the object it is given.
 */
package com.talledex.rsworker.model.common;

/**
 * The update check's reply: msg "200" when a newer version exists, described by appUpdateVO.
 */
public class Chack {
    private String msg;
    private UpdateVO appUpdateVO;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public UpdateVO getAppUpdateVO() {
        return appUpdateVO;
    }

    public void setAppUpdateVO(UpdateVO appUpdateVO) {
        this.appUpdateVO = appUpdateVO;
    }
}
