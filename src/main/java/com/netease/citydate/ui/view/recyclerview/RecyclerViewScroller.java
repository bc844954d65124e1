/*
 * Remembers the RecyclerView the adapter is attached to, so the adapter itself can scroll the list
 * to a position.
 */
package com.netease.citydate.ui.view.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerViewScroller extends RecyclerView.Adapter {

    private RecyclerView recyclerView;
    /**
     * The layout manager is read once at attach time; one set on the list later is not seen here.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Does nothing until a RecyclerView has been recorded by onAttachedToRecyclerView(); positions are adapter positions,
     * so headers count.
     */
    public void scrollTo(int adapterPosition, boolean smooth) {
        if (recyclerView == null) {
            return;
        }
        // A smooth scroll goes through the RecyclerView. Otherwise a LinearLayoutManager with
        // offset 0 places the target row at the top edge, while other managers only bring it into
        // view.
        if (smooth) {
            recyclerView.smoothScrollToPosition(adapterPosition);
        } else if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(adapterPosition, 0);
        } else {
            recyclerView.scrollToPosition(adapterPosition);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        this.layoutManager = this.recyclerView.getLayoutManager();
    }

    public void scrollToPosition(int position) {
        scrollTo(position, false);
    }
}
