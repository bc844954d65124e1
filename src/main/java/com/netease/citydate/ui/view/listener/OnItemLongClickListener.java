/*
 * Long-press callback with the item's view and position, returning a boolean.
 */
package com.netease.citydate.ui.view.listener;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
