package com.netease.citydate.ui.view.recyclerview;

import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager whose canScrollVertically() can only return true when scrollEnabled is set.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled;


    protected CustomLinearLayoutManager() {
        super(null);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold; scrollEnabled false forces false regardless of super.
        return scrollEnabled && super.canScrollVertically();
    }
}
