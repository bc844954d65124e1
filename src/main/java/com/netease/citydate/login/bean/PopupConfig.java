/*
 * Holds popup settings as an ApiResult: three flags, two button labels, and lists of content
 * strings and users. The lists start empty, so a fresh instance returns empty lists rather than
 * null.
 */
package com.netease.citydate.login.bean;

import java.util.ArrayList;
import java.util.List;

public class PopupConfig extends ApiResult {

    private static final long serialVersionUID = -7645790732328464520L;
    /**
     * The getters hand back these same list objects, so callers that add or remove items change
     * this config.
     */
    private List<String> contents = new ArrayList<String>();
    private List<UserBrief> users = new ArrayList<UserBrief>();
    private String popupDailyBtn;
    private String popupRegisterBtn;
    private boolean popupDaily;
    private boolean popupRegister;
    private boolean popupDonate;


    public List<String> getContents() {
        return contents;
    }

    public String getPopupDailyBtn() {
        return popupDailyBtn;
    }

    public String getPopupRegisterBtn() {
        return popupRegisterBtn;
    }


    public List<UserBrief> getUsers() {
        return users;
    }

    public boolean isPopupDaily() {
        return popupDaily;
    }

    public boolean isPopupDonate() {
        return popupDonate;
    }

    public boolean isPopupRegister() {
        return popupRegister;
    }

    /**
     * Stores the given reference without copying; passing null replaces the empty default, and
     * getContents then returns null.
     */
    public void setContents(List<String> contents) {
        this.contents = contents;
    }


    public void setPopupDaily(boolean popupDaily) {
        this.popupDaily = popupDaily;
    }

    public void setPopupDailyBtn(String popupDailyBtn) {
        this.popupDailyBtn = popupDailyBtn;
    }

    public void setPopupDonate(boolean popupDonate) {
        this.popupDonate = popupDonate;
    }

    public void setPopupRegister(boolean popupRegister) {
        this.popupRegister = popupRegister;
    }

    public void setPopupRegisterBtn(String popupRegisterBtn) {
        this.popupRegisterBtn = popupRegisterBtn;
    }


    /**
     * Works like setContents: the list is kept by reference, and null is stored as null.
     */
    public void setUsers(List<UserBrief> users) {
        this.users = users;
    }


}
