/*
 * Carries one bank entry as a serializable value, storing each string exactly as its setter
 * receives it.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

public class BankInfo implements Serializable {
    private static final long serialVersionUID = -5102242341164411751L;
    private String bankCode;
    private String bankName;

    public String getBankCode() {
        return bankCode;
    }

    /**
     * Declared among the accessors, yet an ordinary field like the others; it stays null until
     * setLargeImgUrl178 runs.
     */
    private String largeImgUrl178;


    public String getBankName() {
        return bankName;
    }


    public String getLargeImgUrl178() {
        return largeImgUrl178;
    }


    public void setBankCode(final String bankCode) {
        this.bankCode = bankCode;
    }


    public void setBankName(final String bankName) {
        this.bankName = bankName;
    }


    public void setLargeImgUrl178(final String largeImgUrl178) {
        this.largeImgUrl178 = largeImgUrl178;
    }

}
