package com.netease.citydate.ui.view.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.netease.citydate.data.BizType;
import com.netease.citydate.net.http.NetError;
import com.netease.citydate.ui.common.callback.HomePageListener;
import com.netease.citydate.ui.view.HomeViewHelper;

/**
 * Only the Context constructor exists, so this view is built in code and cannot be inflated from
 * XML.
 */
@SuppressLint("ViewConstructor")
public class HomeLinearLayout extends LinearLayout implements HomePageListener {
    public HomeLinearLayout(Context context) {
        super(context);
    }

    /**
     * Every response refreshes the home views whether or not error is set. The other three
     * callbacks do nothing.
     */
    @Override
    public void onResponse(NetError error, BizType bizType, Bundle args) {
        HomeViewHelper.refresh();
    }

    @Override
    public void onRequestStart(BizType bizType, Bundle args) {
    }

    @Override
    public void onRequestFinish(BizType bizType, Bundle args) {
    }

    @Override
    public void onRequestSuccess(BizType bizType, Bundle args) {
    }
}
