/*
 * Decides, for each gesture, whether this pull-to-refresh container takes over a drag. The
 * intercept step classifies a move as vertical, horizontal or undecided. Once the container claims
 * the gesture, the touch handler moves the header or footer, and on release it starts a refresh or
 * hides the header again. scrollType carries the decision between events and is reset on every
 * down. lastMotionY is shared by both methods: it is set on down and advanced on each move. The
 * context must be the Home activity, since both constructors cast it.
 */
package com.netease.citydate.ui.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.netease.citydate.util.LogUtil;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.view.PullToRefreshView;

public class HomePullToRefreshView extends PullToRefreshView {

    protected Home home;
    protected int startX;
    protected boolean debugEnabled = false;
    /**
     * Set to none on each down. Once a move fixes it as vertical or horizontal, later moves in the
     * same gesture reuse that answer without checking again.
     */
    private ScrollType scrollType;
    /**
     * Set from outside through setScrolling. While true, moves are only checked for a vertical
     * refresh pull and are never classified as horizontal.
     */
    private boolean scrolling;

    public HomePullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws ClassCastException if the view is created with any context other than Home.
        home = (Home) context;
    }

    public HomePullToRefreshView(Context context) {
        super(context);
        home = (Home) context;
    }

    protected void log(String msg) {
        if (debugEnabled) {
            LogUtil.debug("HomePullToRefreshView", msg);
        }
    }

    public ScrollType getScrollType() {
        return scrollType;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        String msg = "onInterceptTouchEvent return false";
        // Raw screen coordinates are used, so down and move events share one origin whatever this
        // view's position.
        int y = (int) ev.getRawY();
        int x = (int) ev.getRawX();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                log("onInterceptTouchEvent down");
                lastMotionY = y;
                startX = x;
                // Down is never intercepted, so children still receive the start of every gesture;
                // only the start point and a fresh scrollType are recorded.
                scrollType = ScrollType.none;
                log(msg);
                return false;
            case MotionEvent.ACTION_MOVE:
                log("onInterceptTouchEvent move");
                int dy = y - lastMotionY;
                int dx = x - startX;
                // In this mode only isRefreshViewScroll decides. A sideways move is never recorded
                // as horizontal, so it is re-examined on every move.
                if (scrolling) {
                    if(isRefreshViewScroll(dy)) {
                        scrollType = ScrollType.vertical;
                        msg = "onInterceptTouchEvent scrollType=" + scrollType;
                        log(msg);
                        return true;
                    }
                    else {
                        log(msg);
                        return false;
                    }
                } else if (scrollType != ScrollType.none) {
                    if (scrollType == ScrollType.vertical) {
                        return true;
                    } else if (scrollType == ScrollType.horizontal) {
                        return false;
                    }
                } else {
                    if(isRefreshViewScroll(dy)) {
                        scrollType = ScrollType.vertical;
                        msg = "onInterceptTouchEvent scrollType=" + scrollType;
                        log(msg);
                        return true;
                    } else if(home.isHorizontalScroll(dx, dy)) {
                        scrollType = ScrollType.horizontal;
                        msg = "onInterceptTouchEvent scrollType=" + scrollType;
                    }
                    else {
                        log(msg);
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                log("onInterceptTouchEvent cancel");
                break;
            case MotionEvent.ACTION_UP:
                log("onInterceptTouchEvent up");
                break;
        }
        log(msg);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing is set, every event is consumed and ignored, so the header cannot be
        // dragged.
        if (refreshing) {
            return true;
        }
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                log("onTouchEvent down");
                // Returning false on down gives the gesture back. This handler normally sees moves
                // only after onInterceptTouchEvent has claimed them.
                return false;
            case MotionEvent.ACTION_MOVE:
                log("onTouchEvent move");
                // Distance since lastMotionY. pullState picks whether it drives the header or the
                // footer.
                int tempY = y - lastMotionY;
                // 1: 下拉, 0: 上拉
                if (pullState == 1) {
                    // parent view scroll with touch event
                    Log.i("PullToRefreshView", " pull down!parent view move!");
                    onPullDownMove(tempY);
                } else if (pullState == 0) {
                    // parent view scroll with touch event
                    Log.i("PullToRefreshView", "pull up!parent view move!");
                    onPullUpMove(tempY);
                }
                // lastMotionY advances by the moved distance rounded toward zero to a multiple of
                // 3, and the remainder carries into the next move. Example: last 100 and y 110
                // give 110 - 10 % 3 = 109; last 100 and y 95 give 95 - (-2) = 97.
                lastMotionY = y - (y - lastMotionY) % 3;
                break;
            case MotionEvent.ACTION_UP:
                log("onTouchEvent up");
                // falls through to the cancel handling
            case MotionEvent.ACTION_CANCEL:
                log("onTouchEvent cancel");
                // On release the header margin decides. For a pull down, a top margin of 0 or
                // more, meaning the header is fully shown, starts a header refresh.
                int topMargin = getHeaderTopMargin();
                if (pullState == 1) {
                    // 开始刷新
                    if (topMargin >= 0) {
                        startHeaderRefresh();
                    } else {
                        // 还没有执行刷新，重新隐藏
                        setHeaderTopMargin(-headerHeight);
                    }
                } else if (pullState == 0) {
                    // For a pull up, the footer refreshes once the margin has moved at least
                    // header plus footer height. Example: header 60 and footer 50 need 110, so a
                    // margin of -110 refreshes and -100 hides the header again.
                    if (Math.abs(topMargin) >= (headerHeight + footerHeight)) {
                        startFooterRefresh();
                    } else {
                        // 还没有执行刷新，重新隐藏
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public enum ScrollType {
        none,
        horizontal,
        vertical
    }
}
