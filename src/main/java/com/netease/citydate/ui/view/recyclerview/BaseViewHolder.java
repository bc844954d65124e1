/*
 * Holds an item view for the list adapters and routes its clicks. SelectableAdapter installs the
 * click and long-click listeners through the setters, then calls bind or bindWithPayloads on each
 * bind; both are empty here for subclasses to fill. Child views hooked up with attachClickListener
 * share the row's click handler, because the forwarding listener reads clickListener at click
 * time.
 */
package com.netease.citydate.ui.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    View.OnClickListener clickListener;
    View.OnLongClickListener longClickListener;
    View.OnClickListener defaultClickListener;


    public BaseViewHolder(View view) {
        super(view);
        // Tagging the item view with its holder lets code that only has the view get back to the
        // holder through getTag.
        view.setTag(this);
    }

    /**
     * Created once and forwards to whatever clickListener is current at click time, so it can be
     * attached before setOnClickListener.
     */
    public View.OnClickListener getDefaultClickListener() {
        if (defaultClickListener == null) {
            defaultClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            };
        }
        return defaultClickListener;
    }


    public void bind(Context context, T data, int position) {

    }

    public void bindWithPayloads(Context context, T data, int position, List<Object> payloads) {

    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        // The listener is kept in the field as well as set on the view, so child views attached
        // earlier follow a replaced listener.
        this.clickListener = onClickListener;
        itemView.setOnClickListener(clickListener);
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        itemView.setOnLongClickListener(longClickListener);
    }

    public void attachClickListener(View view) {
        view.setOnClickListener(getDefaultClickListener());
    }

    public <V extends View> V findView(int id) {
        // The cast is unchecked, so a wrong V type shows up as a ClassCastException where the
        // result is assigned.
        return (V) (itemView.findViewById(id));
    }

}
