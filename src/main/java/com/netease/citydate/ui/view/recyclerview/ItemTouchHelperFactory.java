/*
 * Builds an ItemTouchHelper around an ItemTouchCallbackAdapter for the given callback, attaches it
 * to the list and returns it to the caller. The shorter variants fill in defaults: drag in all
 * four directions and no swiping.
 */
package com.netease.citydate.ui.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchHelperFactory {

    public static ItemTouchHelper attach(RecyclerView recyclerView,
                                   final ItemTouchCallback callback) {
        return attachWithDragFlags(recyclerView, callback,
                ItemTouchHelper.START | ItemTouchHelper.END | ItemTouchHelper.UP | ItemTouchHelper.DOWN);
    }

    public static ItemTouchHelper attachWithDragFlags(RecyclerView recyclerView,
                                                final ItemTouchCallback callback,
                                                int dragFlags) {
        return attachWithFlags(recyclerView, callback, dragFlags, 0);
    }

    public static ItemTouchHelper attachWithFlags(RecyclerView recyclerView,
                                            final ItemTouchCallback callback, int dragFlags, int swipeFlags) {
        ItemTouchCallbackAdapter adapter = new ItemTouchCallbackAdapter(callback);
        // A zero flag value is not passed on, which leaves the adapter's own default of 0.
        if (dragFlags != 0) {
            adapter.setDragFlags(dragFlags);
        }
        if (swipeFlags != 0) {
            adapter.setSwipeFlags(swipeFlags);
        }
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(adapter);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        return itemTouchHelper;
    }
}
