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
 * Base of the Home panels: a request callback whose result closes the progress dialog, as
 * BaseActivity does.
 */
@SuppressLint("ViewConstructor")
public class HomeBaseView extends LinearLayout implements TaskCallback {
    public HomeBaseView(Context context) {
        super(context);
    }

    @Override
    public void onSuccess2(BizType bizType, Bundle data) {
    }

    @Override
    public void onError2(BizType bizType, Bundle data) {
    }

    @Override
    public void onCancel2(BizType bizType, Bundle data) {
    }

    @Override
    public void onResult(ReturnType returnType, BizType bizType, Bundle data) {
        DialogHolder.dismiss();
    }
}
