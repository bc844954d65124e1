/*
 * Holds payment parameters as plain strings on top of ApiResult, and is serializable; each field
 * is read and written through a matching getter and setter with no validation, conversion or
 * checks across fields.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

public class PayParams extends ApiResult implements Serializable {
    /**
     * Fixed so that serialized instances stay readable; changing it makes objects serialized under
     * the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1790570115617871337L;
    private String nonceStr;
    private String orderString;
    private String sign;
    private String partnerId;
    /**
     * Kept as a string, so no numeric parsing or range check happens here.
     */
    private String timeStamp;
    private String appId;
    private String prepayId;
    private String packageName;
    private String cookie;
    private String payurl;
    
    public String getAppId() {
        return appId;
    }
    public String getCookie() {
        return cookie;
    }
    public String getNonceStr() {
        return nonceStr;
    }
    public String getOrderString() {
        return orderString;
    }
    public String getPackageName() {
        return packageName;
    }
    public String getPartnerId() {
        return partnerId;
    }
    /**
     * Returns payurl exactly as stored; nothing here builds it from the other fields or checks it
     * against them.
     */
    public String getPayurl() {
        return payurl;
    }
    public String getPrepayId() {
        return prepayId;
    }
    public String getSign() {
        return sign;
    }
    public String getTimeStamp() {
        return timeStamp;
    }
    /**
     * Setters accept null and empty strings; a field left unset reads back as null.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }
    public void setOrderString(String orderString) {
        this.orderString = orderString;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }
    public void setPayurl(String payurl) {
        this.payurl = payurl;
    }
    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }
    public void setSign(String sign) {
        this.sign = sign;
    }
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
    
    
   
    
}
