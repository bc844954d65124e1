/*
 * Gives a LinearLayout empty TaskCallback hooks, so a subclass overrides only those it needs.
 */
package com.netease.citydate.ui.view.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.netease.citydate.login.BizType;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.util.task.TaskCallback;
import com.netease.citydate.ui.view.DialogHolder;

/**
 * Lint is silenced because only the Context constructor exists, so layout XML, which calls the
 * (Context, AttributeSet) constructor, cannot inflate this view.
 */
@SuppressLint("ViewConstructor")
public class HomeBaseView extends LinearLayout implements TaskCallback {
    public HomeBaseView(Context context) {
        super(context);
    }

    /**
     * Every response closes the progress dialog whether or not it failed. The other three
     * callbacks do nothing.
     */
    @Override
    public void onResult(ReturnType error, BizType bizType, Bundle args) {
        // A subclass that overrides onResult must call super here, or the dialog stays open.
        DialogHolder.dismiss();
    }

    @Override
    public void onCancel(BizType bizType, Bundle args) {
    }

    @Override
    public void onError(BizType bizType, Bundle args) {
    }

    @Override
    public void onSuccess(BizType bizType, Bundle args) {
    }
}
