/*
 * LinearLayout wrapping an AdapterView, with a header above it hidden by a negative top margin and
 * a footer appended after inflation. onInterceptTouchEvent claims a move when isRefreshViewScroll
 * finds the list at its top or bottom. onTouchEvent then shifts the header's margin: a rising
 * margin shows the header, and a margin below -headerHeight pushes everything up to show the
 * footer. A release either starts a refresh or snaps back, and refreshing swallows touches until
 * the matching complete method runs. The start methods call their listener directly, so each
 * listener must be set before its pull can happen.
 */
package com.netease.citydate.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout around a list: pulling down at the top shows the header and refreshes, pulling
 * up at the bottom shows the footer and loads more. Callers hide the footer when there is no more.
 */
public class PullToRefreshView extends LinearLayout {
    public View headerView;
    public View footerView;
    /**
     * Screen Y of the last handled move; onTouchEvent measures each step's dy from it.
     */
    protected int lastMotionY;
    /**
     * Set by the start methods and cleared by the complete methods; while true, touches are
     * consumed and no new pull is intercepted.
     */
    protected boolean refreshing;
    /**
     * 1: pull down, 0: pull up
     */
    protected int pullState;
    protected int headerHeight;
    protected int footerHeight;
    private AdapterView<?> adapterView;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Both are 50dp in pixels, e.g. 150 px at density 3.
        headerHeight = footerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        headerView = newLabel("下拉刷新");
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // The margin of -headerHeight keeps the header just above the visible area.
        params.topMargin = -headerHeight;
        addView(headerView, 0, params);
    }

    private TextView newLabel(String text) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setText(text);
        return label;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The footer is added here so it lands after the inflated children, below the list.
        footerView = newLabel("上拉加载更多");
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        for (int i = 0; i < getChildCount(); i++) {
            // The last AdapterView child found is the one pulls are measured against.
            if (getChildAt(i) instanceof AdapterView) {
                adapterView = (AdapterView<?>) getChildAt(i);
            }
        }
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are used for the whole gesture.
        int y = (int) ev.getRawY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastMotionY = y;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true steals the rest of the gesture from the list, so onTouchEvent handles
            // it from here.
            return isRefreshViewScroll(y - lastMotionY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return true;
        }
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (pullState == 1) {
                    onPullDownMove(y - lastMotionY);
                } else {
                    onPullUpMove(y - lastMotionY);
                }
                // dy / 3 truncates, so the remainder carries over: lastMotionY 100 and y 107 move
                // the header 2 px and leave lastMotionY at 106.
                lastMotionY = y - (y - lastMotionY) % 3;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int topMargin = getHeaderTopMargin();
                // A header pulled fully into view (margin 0 or more) refreshes; for a pull up, the
                // margin must reach -(headerHeight + footerHeight), e.g. -300 with 150 each.
                if (pullState == 1 && topMargin >= 0) {
                    startHeaderRefresh();
                } else if (pullState == 0 && Math.abs(topMargin) >= headerHeight + footerHeight) {
                    startFooterRefresh();
                } else {
                    // A short pull snaps back to the resting margin.
                    setHeaderTopMargin(-headerHeight);
                }
                break;
        }
        return true;
    }

    /**
     * A move of dy is a pull when the list sits at its top (dy > 0) or shows its last row at the
     * bottom (dy < 0); pullState records which.
     */
    protected boolean isRefreshViewScroll(int dy) {
        // Moves under the touch slop, or any move during a refresh or without a list, stay with
        // the list.
        if (refreshing || adapterView == null || Math.abs(dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            return false;
        }
        if (dy > 0) {
            View first = adapterView.getChildAt(0);
            // Needs a first row at position 0 whose top is not above the list's top padding.
            if (first != null && adapterView.getFirstVisiblePosition() == 0
                    && first.getTop() >= adapterView.getPaddingTop()) {
                pullState = 1;
                return true;
            }
        } else {
            View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
            // Needs the last adapter item to be visible with its bottom inside the list's height.
            if (last != null && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
                    && last.getBottom() <= adapterView.getHeight()) {
                pullState = 0;
                return true;
            }
        }
        return false;
    }

    protected void onPullDownMove(int dy) {
        int topMargin = moveHeader(dy);
        ((TextView) headerView).setText(topMargin >= 0 ? "松开刷新" : "下拉刷新");
    }

    protected void onPullUpMove(int dy) {
        int topMargin = moveHeader(dy);
        ((TextView) footerView).setText(Math.abs(topMargin) >= headerHeight + footerHeight ? "松开加载" : "上拉加载更多");
    }

    /**
     * The finger moves the header margin at a third of its speed; a pull never crosses back past
     * the resting position.
     */
    private int moveHeader(int dy) {
        // The header moves a third of the finger's distance, e.g. dy -9 lowers the margin by 3.
        int topMargin = getHeaderTopMargin() + dy / 3;
        // A pull down must stay above -headerHeight and a pull up below it; anything past that
        // snaps to the resting margin.
        if (pullState == 1 ? topMargin > -headerHeight : topMargin < -headerHeight) {
            setHeaderTopMargin(topMargin);
        } else {
            setHeaderTopMargin(-headerHeight);
        }
        return getHeaderTopMargin();
    }

    protected int getHeaderTopMargin() {
        return ((LayoutParams) headerView.getLayoutParams()).topMargin;
    }

    protected void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
    }

    protected void startHeaderRefresh() {
        refreshing = true;
        setHeaderTopMargin(0);
        ((TextView) headerView).setText("正在刷新...");
        headerListener.onHeaderRefresh(this);
    }

    protected void startFooterRefresh() {
        refreshing = true;
        // A margin of -(headerHeight + footerHeight) keeps the footer exposed while loading.
        setHeaderTopMargin(-headerHeight - footerHeight);
        ((TextView) footerView).setText("正在加载...");
        footerListener.onFooterRefresh(this);
    }

    public void onHeaderRefreshComplete() {
        refreshing = false;
        // Both complete methods reset the same header margin, since footer pulls also move it.
        setHeaderTopMargin(-headerHeight);
        ((TextView) headerView).setText("下拉刷新");
    }

    public void onFooterRefreshComplete() {
        refreshing = false;
        setHeaderTopMargin(-headerHeight);
        ((TextView) footerView).setText("上拉加载更多");
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
