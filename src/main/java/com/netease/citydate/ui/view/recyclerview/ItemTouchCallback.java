package com.netease.citydate.ui.view.recyclerview;

/**
 * Drag and swipe hooks; implementers convert adapter positions with toDataPosition.
 */
public interface ItemTouchCallback {

    boolean canSwipe(int adapterPosition);

    boolean canDrag(int adapterPosition);

    /**
     * Returns the removed object, or whatever the implementer returns when nothing was removed.
     */
    Object removeItem(int adapterPosition);

    boolean onMove(int srcPosition, int targetPosition);

    int toDataPosition(int adapterPosition);

}
