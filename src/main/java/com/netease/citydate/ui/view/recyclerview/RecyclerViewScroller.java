package com.netease.citydate.ui.view.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Adapter base that remembers the RecyclerView it is attached to so positions can be scrolled to
 * later.
 */
public abstract class RecyclerViewScroller extends RecyclerView.Adapter {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Does nothing until a RecyclerView has been recorded by a(); positions are adapter positions,
     * so headers count.
     */
    public void scrollTo(int adapterPosition, boolean smooth) {
        if (recyclerView == null) {
            return;
        }
        // Non-smooth requests prefer the LinearLayoutManager call when that manager was present at
        // attach time.
        if (smooth) {
            recyclerView.c(adapterPosition);
        } else if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).b(adapterPosition, 0);
        } else {
            recyclerView.a(adapterPosition);
        }
    }

    /**
     * Records the view and its layout manager; a manager set after this call is not seen by
     * scrollTo.
     */
    @Override
    public void a(RecyclerView recyclerView) {
        super.a(recyclerView);
        this.recyclerView = recyclerView;
        this.layoutManager = this.recyclerView.getLayoutManager();
    }

    public void scrollToPosition(int position) {
        scrollTo(position, false);
    }
}
