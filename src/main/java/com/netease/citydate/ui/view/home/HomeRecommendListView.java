package com.netease.citydate.ui.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The user list of the recommend panels, inflated inside their PullToRefreshView.
 */
public class HomeRecommendListView extends ListView {
    public HomeRecommendListView(Context context) {
        super(context);
    }

    public HomeRecommendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
