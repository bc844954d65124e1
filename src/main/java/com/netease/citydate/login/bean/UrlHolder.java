/*
 * Wraps a single url string, mapped from the JSON key url by Gson.
 */
package com.netease.citydate.login.bean;

public class UrlHolder {

    @com.google.gson.annotations.SerializedName("url")
    public String url;
}
