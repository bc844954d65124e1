/*
 * Draws a one-pixel line after each list item: below it in vertical mode, to its right in
 * horizontal mode. getItemOffsets reserves that gap on the bottom or right edge, and onDrawOver
 * paints the divider into it after the children are drawn. The divider drawable only exists once
 * setDividerColor is called, so that call has to come before the list lays out. When hiding is on
 * for the first or last item, both its gap and its line are dropped.
 */
package com.netease.citydate.ui.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 自定义分割线
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    // 0: horizontal, 1: vertical
    private int orientation;
    private boolean hideFirstDivider = false;
    private boolean hideLastDivider = false;
    private int leftInset, rightInset;
    /**
     * One Rect is reused for every child in the draw loops instead of allocating one per child per
     * frame.
     */
    private final Rect bounds = new Rect();

    public DividerItemDecoration(Context context) {
        // Orientation 1 is the vertical list; 0 is the only other accepted value.
        this(context, 1);
    }

    public DividerItemDecoration(Context context, int orientation) {
        setOrientation(orientation);
    }

    private boolean shouldSkipDivider(View view, RecyclerView parent) {
        return (hideFirstDivider && isFirstItem(view, parent)) || (hideLastDivider && isLastItem(view, parent));
    }

    private boolean isFirstItem(View view, RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        return parent.getChildAdapterPosition(view) == 0;
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        c.save();
        final int left;
        final int right;

        // With clipToPadding, the line spans only the padded content area and the canvas is
        // clipped to it, so lines of items scrolled into the padding are cut off. Otherwise the
        // line spans the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (shouldSkipDivider(child, parent)) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Adding translationY to the decorated bottom keeps the line under the child while it
            // animates. For example, a bottom of 200 with no translation draws the line from 199
            // to 200, inside the 1-pixel gap reserved by getItemOffsets.
            final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - divider.getIntrinsicHeight();
            // The insets shorten the line from each side and only apply in vertical mode.
            divider.setBounds(left + leftInset, top, right - rightInset, bottom);
            divider.draw(c);
        }
        c.restore();
    }

    private boolean isLastItem(View view, RecyclerView parent) {
        if (parent.getLayoutManager() == null) {
            return false;
        }
        // The last item is judged by the layout manager's item count, so with footers present a
        // footer row is the last item, not the last data row.
        return parent.getChildAdapterPosition(view) == parent.getLayoutManager().getItemCount() - 1;
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        c.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top
                    , parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (shouldSkipDivider(child, parent)) {
                continue;
            }
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            // This mirrors the vertical case turned sideways: the line is the rightmost
            // intrinsic-width column of the decorated bounds, shifted by translationX.
            final int right = bounds.right + Math.round(ViewCompat.getTranslationX(child));
            final int left = right-divider.getIntrinsicWidth();
            divider.setBounds(left , top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }

    public void setDividerColor(int color) {
        // Overriding the intrinsic size fixes the divider at 1 pixel thick in both directions,
        // which sets both the reserved gap and the drawn line.
        this.divider = new ColorDrawable(color) {
            @Override
            public int getIntrinsicHeight() {
                return 1;
            }

            @Override
            public int getIntrinsicWidth() {
                return 1;
            }
        };
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (shouldSkipDivider(view, parent)) {
            // The offsets are cleared as well as the draw skipped, so no empty gap is left where
            // the hidden line would be.
            outRect.set(0, 0, 0, 0);
            return;
        }

        if (orientation == 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }


    public void setHideLastDivider(boolean hideLastDivider) {
        this.hideLastDivider = hideLastDivider;
    }

    public void setOrientation(int orientation) {
        if (orientation != 0 && orientation != 1) {
            // Values other than 0 and 1 are rejected here, so getItemOffsets and onDrawOver only
            // need to tell 1 from everything else.
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager there are no laid-out children to decorate.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (orientation == 1) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
