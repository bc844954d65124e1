/*
 * Lays the adapter's views out left to right, each at its measured width and the full height, and
 * scrolls the row with scrollTo. A data change only sets dataChanged and requests layout; the next
 * onLayout then rebuilds every child from the adapter, while other layout passes just re-measure
 * and re-place the existing children. Each pass recomputes maxX from the row width, and dragBy
 * keeps the scroll offset within 0..maxX. Touches go only through the GestureDetector, whose
 * scroll callback drags and whose tap callback reports a click.
 */
package com.netease.citydate.ui.view.home;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views, side by side. Dragging scrolls it (Home drives it with dragBy
 * while it owns the gesture) and a tap reports the item under the finger.
 */
public class HomeHorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Set by the observer, and cleared by onLayout once it has rebuilt the children.
     */
    private boolean dataChanged;
    /**
     * Largest allowed scrollX: the row width minus the view width, or 0 when the row fits.
     * Example: children 300 px wide in a 200 px view give 100.
     */
    private int maxX;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }
    };
    private final GestureDetector detector;

    public HomeHorizontalListView(Context context) {
        this(context, null);
    }

    public HomeHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting the down event makes onTouchEvent return true, so the view keeps
                // receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so a finger moving left gives a
                // positive value and scrolls the content left.
                dragBy(distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child bounds are in content coordinates, so the scroll offset is added. Example:
                // a tap at 50 with scrollX 120 is tested at 170.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // Child index i is also the adapter position, because onLayout adds one
                        // child per item in adapter order.
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * dx follows scrollBy: a positive value moves the content left. The offset stays within the row.
     */
    public void dragBy(float dx) {
        // The cast drops the fraction toward zero, and the Math.max/Math.min pair clamps the
        // result. Example: scrollX 90, dx 25.7 and maxX 100 give 100.
        scrollTo(Math.max(0, Math.min(maxX, getScrollX() + (int) dx)), 0);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        // A new adapter starts at the left end, and calling the observer directly marks the
        // children for a rebuild on the next layout.
        scrollTo(0, 0);
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dataChanged && adapter != null) {
            dataChanged = false;
            // The InLayout variants change the children without requesting another layout during
            // this pass.
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView means every child is created anew on each rebuild.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                // Children without layout params get wrap-content width and the full height.
                addViewInLayout(child, -1, params != null ? params
                        : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        int x = 0, height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The width spec comes from the child's own width against an unspecified parent, and
            // the height is forced to exactly the view's height.
            child.measure(ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    child.getLayoutParams().width), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        maxX = Math.max(0, x - (right - left));
        // Re-clamps the current offset after the row or the view shrank. Example: scrollX 150 with
        // a new maxX of 100 moves to 100.
        dragBy(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
