/*
 * Connects ItemTouchHelper to an ItemTouchCallback. Each gesture event turns the holder's adapter
 * position into a data position with the callback's toDataPosition and passes it on. Drag and
 * swipe flags start at 0, which allows no movement until they are set.
 */
package com.netease.citydate.ui.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallbackAdapter extends ItemTouchHelper.Callback {

    private final ItemTouchCallback callback;
    private int dragFlags;
    private int swipeFlags;

    public ItemTouchCallbackAdapter(ItemTouchCallback callback) {
        this.callback = callback;
    }

    public void setSwipeFlags(int swipeFlags) {
        this.swipeFlags = swipeFlags;
    }

    public void setDragFlags(int dragFlags) {
        this.dragFlags = dragFlags;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dataPosition = getDataPosition(viewHolder);
        // Each item is asked separately, so a callback such as DataListAdapter can refuse rows
        // outside its data.
        int dragFlags = callback.canDrag(dataPosition) ? this.dragFlags : 0;
        int swipeFlags = callback.canSwipe(dataPosition) ? this.swipeFlags : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder,
                          RecyclerView.ViewHolder targetHolder) {
        this.callback.onMove(getDataPosition(srcHolder),
                getDataPosition(targetHolder));
        // The move is reported as done whatever the callback returns.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        this.callback.removeItem(getDataPosition(viewHolder));
    }

    public int getDataPosition(RecyclerView.ViewHolder viewHolder) {
        return callback.toDataPosition(viewHolder.getAdapterPosition());
    }

}
