/*
 * Maps one banner record from JSON through Gson field names and resolves its background color
 * lazily, caching the parsed int so later reads skip parsing.
 */
package com.netease.citydate.login.bean;

import android.graphics.Color;

import com.netease.citydate.R;
import com.netease.citydate.util.Global;

import java.io.Serializable;

public class Banner implements Serializable {

    @com.google.gson.annotations.SerializedName("type")
    public int type;

    @com.google.gson.annotations.SerializedName("targetUrl")
    public String targetUrl;

    @com.google.gson.annotations.SerializedName("iconUrl")
    public String iconUrl;

    @com.google.gson.annotations.SerializedName("picUrl")
    public String picUrl;

    @com.google.gson.annotations.SerializedName("title")
    public String title;

    @com.google.gson.annotations.SerializedName("desc")
    public String desc;

    public transient OfferBean specialOfferBean;

    @com.google.gson.annotations.SerializedName("bgColor")
    private String bgColor;
    /**
     * 0 means not yet resolved; getBgColor fills it on its first call and returns the cached value
     * after that.
     */
    private int bgColoInt = 0;

    public int getBgColor() {
        if (bgColoInt == 0) {
            try {
                bgColoInt = Color.parseColor(bgColor);
            } catch (Exception e) {
                bgColoInt = Global.getResources().getColor(R.color.cherrypink);
            }
        }
        return bgColoInt;
    }

    public static class OfferBean {


    }
}
