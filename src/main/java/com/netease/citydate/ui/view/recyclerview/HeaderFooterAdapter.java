/*
 * Puts fixed header and footer rows around a block of data rows in one RecyclerView adapter.
 * Adapter positions run headers first, then getDataCount data rows, then footers. toDataPosition
 * subtracts the header count, and the abstract onCreateItem, onBindItem and onBindItemWithPayloads
 * only ever see data positions. Header and footer views are stored in SparseArrayCompat maps keyed
 * by view type, so onCreateViewHolder can tell them from item types by lookup and wrap each in a
 * FrameLayout holder. On grid and staggered-grid layouts, full-span rows are made to stretch
 * across all columns.
 */
package com.netease.citydate.ui.view.recyclerview;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 支持Header、Footer的自定义Adapter
 * 加入Header、Footer会改变Adapter中的position
 */

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerViewScroller {

    private SparseArrayCompat<View> headers;
    private SparseArrayCompat<View> footers;
    private boolean fullSpanHeader = false;
    private boolean fullSpanFooter = false;

    public HeaderFooterAdapter() {
        headers = new SparseArrayCompat<>();
        footers = new SparseArrayCompat<>();
    }

    /**
     * A view can have only one parent, and RecyclerView may create several holders for the same
     * type. So a header or footer view is detached from any earlier container before it is wrapped
     * again.
     */
    private RecyclerView.ViewHolder createFixedViewHolder(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup container = createContainer();
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FixedViewHolder(container, view);
    }

    private ViewGroup createContainer() {
        FrameLayout container = new FrameLayout(getContext2());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    public void addFooter(View view) {
        addFooterView(view, false);
    }

    public void addFooterView(View view, boolean scrollToBottom) {
        // footer view types are keyed far below the normal item view types
        footers.put(footers.size() - 2147383648, view);
        // Keys go up by one per footer from the fixed offset, so each footer gets its own view
        // type. The put happens first, so getItemCount() - 1 is already the new footer's position.
        notifyItemInserted(getItemCount() - 1);
        if (scrollToBottom) {
            scrollToPosition(getItemCount() - 1);
        }
    }

    @Override
    @Deprecated
    public final int getItemViewType(int position) {
        if (isHeader(position)) {
            // Header types are the map keys in insertion order, indexed by the header's own
            // position.
            return headers.keyAt(position);
        }
        if (isFooter(position)) {
            // The footer index is the position past the headers and data rows. For example, with 1
            // header, 3 data rows and 2 footers, position 5 maps to footer index 1.
            return footers.keyAt(position - getHeaderCount() - getDataCount());
        }
        int type = getItemType(toDataPosition(position));
        // Item types must stay above this bound, which lies above the footer keys, so the two
        // ranges stay apart.
        if (type > -2147283648) {
            return type;
        } else {
            throw new IllegalStateException("HeaderRecyclerViewAdapter offsets your BasicItemType by -2147283648.");
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // super records the RecyclerView and its layout manager, which scrollTo uses later.
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager ) {
            final GridLayoutManager layoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
            // The grid's existing lookup is kept and asked only about data rows, with data
            // positions, so it never sees the header offset. With no lookup, each data row takes
            // one span.
            final GridLayoutManager.SpanSizeLookup originalLookup = layoutManager.getSpanSizeLookup();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // Header, footer and full-span items take the value from getSpanCount() on the grid
                    // manager.
                    if (isFullSpan(position)) {
                        return layoutManager.getSpanCount();
                    }

                    return originalLookup != null ? originalLookup.getSpanSize(toDataPosition(position)) : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // No payloads means a full rebind, which also covers headers and footers.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        if (isHeader(position)) {
            onBindHeader((FixedViewHolder) holder, position);
            return;
        }
        if (isFooter(position)) {
            onBindFooter((FixedViewHolder) holder, position);
            return;
        }
        bindItemWithPayloads(holder, position, payloads);
    }

    protected void bindItemWithPayloads(RecyclerView.ViewHolder holder, int position, List payloads) {
        onBindItemWithPayloads((VH)holder, toDataPosition(position), payloads);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types found in the header or footer maps get a wrapper holder. Any other type is an item
        // type and goes to onCreateItem, and onViewHolderCreated then runs once per new holder.
        if (headers.get(viewType) != null) {
            return createFixedViewHolder(headers.get(viewType));
        }
        if (footers.get(viewType) != null) {
            return createFixedViewHolder(footers.get(viewType));
        }
        VH holder = onCreateItem(parent, viewType);
        onViewHolderCreated(holder, viewType);
        return holder;
    }

    public abstract VH onCreateItem(ViewGroup parent, int viewType);

    public abstract void onViewHolderCreated(VH holder, int viewType);

    public int getDataPosition(RecyclerView.ViewHolder holder) {
        // This uses the holder's current adapter position, so it stays correct after inserts or
        // moves above it. A holder with no position gives a negative result.
        return toDataPosition(holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            onBindHeader((FixedViewHolder) holder, position);
            return;
        }
        if (isFooter(position)) {
            onBindFooter((FixedViewHolder) holder, position);
            return;
        }
        bindItem(holder, position);
    }

    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        onBindItem((VH) holder, toDataPosition(position));
    }

    public abstract void onBindItem(VH holder, int position);

    public void onBindHeader(FixedViewHolder holder, int position) {

    }

    public void onBindFooter(FixedViewHolder holder, int position) {

    }

    public abstract void onBindItemWithPayloads(VH holder, int position, List payloads);

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Staggered grids have no span lookup, so full span is set on each row's own layout params
        // when it attaches to the window.
        if (isFullSpan(holder.getLayoutPosition())) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
            }
        }
    }

    public abstract int getItemType(int dataPosition);

    public abstract Context getContext2();


    public int getFooterCount() {
        return footers.size();
    }

    public void clearFooters() {
        int footerCount = footers.size();
        footers.clear();
        // The removed range starts right after the data rows and uses the footer count taken
        // before clearing.
        notifyItemRangeRemoved(getHeaderCount() + getDataCount(), footerCount);
    }

    public boolean isFooter(int position) {
        // Every position past the data rows counts as a footer.
        return position >= getHeaderCount() + getDataCount();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public boolean isHeader(int position) {
        return position < getHeaderCount();
    }

    public abstract int getDataCount();

    protected boolean isFullSpanItem(int dataPosition) {
        return false;
    }

    @Override
    @Deprecated
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getDataCount();
    }

    public int toDataPosition(int position) {
        return position - getHeaderCount();
    }

    protected boolean isFullSpan(int position) {
        if (isHeader(position)) {
            return fullSpanHeader;
        }
        if (isFooter(position)) {
            return fullSpanFooter;
        }
        // Data rows are full-span only if a subclass overrides isFullSpanItem, which takes a data
        // position.
        return isFullSpanItem(toDataPosition(position));
    }

    /**
     * Holder for a header or footer row: container is the FrameLayout used as the item view, and
     * content is the supplied view inside it.
     */
    public static class FixedViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public View content;

        public FixedViewHolder(View itemView, View wrapView) {
            super(itemView);
            this.container = itemView;
            this.content = wrapView;
        }
    }

}
