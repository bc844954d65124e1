/*
 * Keeps a list of items as the data behind HeaderFooterAdapter, and answers ItemTouchCallback drag
 * and swipe calls by editing that list. Positions passed in are data positions. Every notify call
 * converts them with toAdapterPosition so that header rows are skipped. The list is held by
 * reference, but the adapter only learns of changes made through its own methods.
 */
package com.netease.citydate.ui.view.recyclerview;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataListAdapter<T> extends SelectableAdapter implements ItemTouchCallback{

    private List<T> mData;

    public DataListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public DataListAdapter(Context context, List<T> data) {
        init(context, data);
    }

    public void init(Context context, List<T> data) {
        setContext(context);
        mData = (data == null ? new ArrayList<T>() : data);
    }

    public void addAll(List<T> items) {
        if (items == null) {
            return;
        }
        int dataBefore = mData.size();
        mData.addAll(items);
        // New rows start at the adapter position of the old size. For example, with 2 headers and
        // 5 items, adding 3 items reports 3 insertions starting at position 7.
        notifyItemRangeInserted(toAdapterPosition(dataBefore), items.size());
    }


    public void setData(List<T> datas) {
        if (datas == null) {
            // A null list clears the current list in place rather than replacing it, so a list the
            // caller handed in earlier is emptied too.
            mData.clear();
        } else {
            mData = datas;
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean canSwipe(int adapterPosition) {
        return !isOutOfBounds(adapterPosition);
    }

    @Override
    public boolean canDrag(int adapterPosition) {
        return !isOutOfBounds(adapterPosition);
    }

    @Override
    public boolean onMove(int srcPosition, int targetPosition) {
        int size = mData.size();
        if (srcPosition < 0 || srcPosition >= size
                || targetPosition < 0 || targetPosition >= size
                || srcPosition == targetPosition) {
            return false;
        }
        // Moving by neighbour swaps shifts the items in between by one. For example, moving from 1
        // to 4 swaps 1-2, 2-3 and 3-4, so the item lands at 4 and the old items 2 to 4 move up to
        // 1 to 3.
        if (srcPosition < targetPosition) {
            for (int i = srcPosition; i < targetPosition; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = srcPosition; i > targetPosition; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        notifyItemMoved(toAdapterPosition(srcPosition), toAdapterPosition(targetPosition));
        return true;
    }


    @Override
    public T getItem(int position) {
        if (isOutOfBounds(position)) {
            return null;
        }
        return mData.get(position);
    }

    private int reverseIndex(int index) {
        return getDataCount() - (index + 1);
    }

    @Override
    public T removeItem(int position) {
        if (isOutOfBounds(position)) {
            return null;
        }
        T item = mData.remove(position);
        int adapterPosition = toAdapterPosition(position);
        notifyItemRemoved(adapterPosition);
        // This runs after the removal, so getDataCount is already one less. Removing position 1 of
        // 5 gives 4 - 2 + 1 = 3 rows rebound from position 1, which are exactly the items that
        // moved up.
        notifyItemRangeChanged(adapterPosition, reverseIndex(position) + 1);
        return item;
    }

    @Override
    public int getDataCount() {
        return mData.size();
    }

    @Override
    public boolean isOutOfBounds(int position) {
        return position < 0 || position >= mData.size();
    }

    public boolean isEmpty() {
        return mData.isEmpty();
    }

    public List<T> getData() {
        return mData;
    }
}
