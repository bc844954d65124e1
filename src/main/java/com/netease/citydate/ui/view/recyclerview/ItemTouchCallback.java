package com.netease.citydate.ui.view.recyclerview;

/**
 * Drag and swipe hooks; ItemTouchCallbackAdapter converts adapter positions with toDataPosition
 * before it calls them.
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
