/*
 * Serializable result of one request, which callers read from a Bundle under "netResponseBean". It
 * holds the ReturnType plus a body, either as text or as raw bytes.
 */
package com.netease.citydate.network;

import java.io.Serializable;

/**
 * 功能描述：网络响应对象
 */
public class NetResponseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private ReturnType returnType;
    private String responseString;
    private byte[] responseData;

    public ReturnType getReturnType() {
        return returnType;
    }

    public void setReturnType(ReturnType returnType) {
        this.returnType = returnType;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes show up in this bean.
     */
    public byte[] getResponseData() {
        return responseData;
    }

    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }
}
