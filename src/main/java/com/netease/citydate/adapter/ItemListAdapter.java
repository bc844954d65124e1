/*
 * Base list adapter that keeps its rows in its own ArrayList and provides the count, a
 * bounds-checked item lookup and position-based ids. It is abstract, so subclasses must supply the
 * row views.
 */
package com.netease.citydate.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {

    protected ArrayList<T> items = new ArrayList<T>();
    protected Context context;

    public ItemListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given rows into the adapter's own list instead of keeping the caller's list, then
     * tells attached views to redraw. A null argument makes addAll throw.
     */
    public void replaceItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public T getItem(int position) {
        // Any position outside 0..size-1 returns null rather than throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
