/*
 * Mutable description of one request, which callers fill and hand to NetConnector. It holds the
 * URL, BizType, method, protocol, expected result type, string parameters and an optional image
 * list under a named key. The defaults are POST over http with a String result, so a caller that
 * needs GET or https, as WeixinLogin does, must set them. The image list is transient and is
 * dropped if the bean is serialized, while the other fields are kept.
 */
package com.netease.citydate.network;

import com.netease.citydate.login.BizType;
import com.netease.citydate.ui.view.widget.LabeledImage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：网络请求对象
 */
public class NetRequestBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String url;
    private BizType bizType;
    private HttpMethod2 requestHttpType = HttpMethod2.Post;
    private ProtocolType requestProtocalType = ProtocolType.http;
    private ResultType resultDataType = ResultType.String;
    /**
     * A HashMap, so adding a key a second time overwrites the earlier value, and iteration order
     * is not fixed.
     */
    private HashMap<String, String> parameters = new HashMap<String, String>();
    private String photoItemKeyName;
    private transient List<LabeledImage> photoItemList;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BizType getBizType() {
        return bizType;
    }

    public void setBizType(BizType bizType) {
        this.bizType = bizType;
    }

    public HttpMethod2 getRequestHttpType() {
        return requestHttpType;
    }

    public void setRequestHttpType(HttpMethod2 requestHttpType) {
        this.requestHttpType = requestHttpType;
    }

    public ProtocolType getRequestProtocalType() {
        return requestProtocalType;
    }

    public void setRequestProtocalType(ProtocolType requestProtocalType) {
        this.requestProtocalType = requestProtocalType;
    }

    public ResultType getResultDataType() {
        return resultDataType;
    }

    public void setResultDataType(ResultType resultDataType) {
        this.resultDataType = resultDataType;
    }

    public void addParameter(String key, String value) {
        parameters.put(key, value);
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    /**
     * Joins the entries as key=value with "&"; for example {id=7, params=ab} gives
     * "id=7&params=ab" or the reverse order. Values are appended as they are, with no URL
     * encoding, a null value prints as "null", and an empty map gives "".
     */
    public String getParametersString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    public void setPhotoItemList(String keyName, List<LabeledImage> photoItemList) {
        // The key name and the list are always set together by this method.
        this.photoItemKeyName = keyName;
        this.photoItemList = photoItemList;
    }

    public List<LabeledImage> getPhotoItemList() {
        return photoItemList;
    }

    public String getPhotoItemKeyName() {
        return photoItemKeyName;
    }
}
