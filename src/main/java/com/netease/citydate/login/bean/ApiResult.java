/*
 * Base bean for the response classes in this package, which extend it and add their own payload
 * fields.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

/**
 * 接口返回结果的基类：{"key":"接口","value":"结果码","resMsg":"提示"}，value为"0"表示成功
 */
public class ApiResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private String value;
    private String resMsg;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getResMsg() {
        return resMsg;
    }

    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    /**
     * A missing value yields false instead of an exception, and only the exact string "0" counts,
     * so "00" or " 0" is a failure.
     */
    public boolean isSuccess() {
        return "0".equals(value);
    }
}
