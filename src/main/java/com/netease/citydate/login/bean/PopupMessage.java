/*
 * Carries two response message strings on top of ApiResult, each stored and returned unchanged
 * through its getter and setter; both stay null until set.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

public class PopupMessage extends ApiResult implements Serializable {
    private String popupDailyResMsg;
    private String popupRegisterResMsg;

    public String getPopupDailyResMsg() {
        return popupDailyResMsg;
    }

    public String getPopupRegisterResMsg() {
        return popupRegisterResMsg;
    }

    public void setPopupDailyResMsg(String popupDailyResMsg) {
        this.popupDailyResMsg = popupDailyResMsg;
    }

    public void setPopupRegisterResMsg(String popupRegisterResMsg) {
        this.popupRegisterResMsg = popupRegisterResMsg;
    }
}
