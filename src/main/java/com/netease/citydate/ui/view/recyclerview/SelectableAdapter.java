/*
 * Adds to HeaderFooterAdapter a context and inflater, item click and long-click listeners, a
 * single selected position, and binding through BaseViewHolder. Each new item holder gets its
 * click handlers in onViewHolderCreated. Binding passes the data position and getItem's result to
 * the holder's bind or bindWithPayloads. setContext must be called before inflating or binding,
 * since the inflater and the context given to holders come only from there.
 */
package com.netease.citydate.ui.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.citydate.ui.view.listener.ItemClickListener;
import com.netease.citydate.ui.view.listener.OnItemLongClickListener;

import java.util.List;

public abstract class SelectableAdapter extends HeaderFooterAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * -1 means nothing is selected, and notifySelectionChanged skips that value.
     */
    private int selectedPosition = -1;

    public View inflate(int layoutRes, ViewGroup parent) {
        return this.inflater.inflate(layoutRes, parent, false);
    }


    public void setContext(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }


    public void bindClickListeners(final BaseViewHolder holder, final int viewType) {
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getClickListener() == null) {
                    return;
                }
                // The position is looked up at click time rather than bind time, so it stays
                // correct after items move. A holder with no current position gives an
                // out-of-bounds value, and the click is ignored.
                int position = getDataPosition(holder);
                if (isOutOfBounds(position)) {
                    return;
                }
                getClickListener().onItemClick(view, position);
            }
        });

        holder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getLongClickListener() == null) {
                    return false;
                }
                int position = getDataPosition(holder);
                if (isOutOfBounds(position)) {
                    return false;
                }
                // The listener's result decides whether the long press is consumed; with no
                // listener it is not.
                return getLongClickListener().onItemLongClick(view, position);
            }
        });
    }


    /**
     * Subclasses have to return a BaseViewHolder here, because onViewHolderCreated casts the
     * result and sets listeners on it.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) { return null; }

    public void bindDataWithPayloads(BaseViewHolder holder, int position, List<Object> payloads) {
        holder.bindWithPayloads(getContext2(), getItem(position), position, payloads);
    }

    public final void bindHolderWithPayloads(BaseViewHolder holder, int position, List<Object> payloads) {
        bindDataWithPayloads(holder, position, payloads);
    }

    @Override
    public void onBindItemWithPayloads(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolderWithPayloads((BaseViewHolder) holder, position, payloads);
    }


    public void bindData(BaseViewHolder holder, int position) {
        // getItem returns null unless a subclass overrides it, so holders bound by this class
        // alone get null data.
        holder.bind(getContext2(), getItem(position), position);
    }

    public final void bindHolder(BaseViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }


    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemClickListener getClickListener() {
        return clickListener;
    }


    @Override
    public void onViewHolderCreated(RecyclerView.ViewHolder holder, int viewType) {
        bindClickListeners((BaseViewHolder) holder, viewType);
    }

    public OnItemLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public void notifySelectionChanged(int oldPosition, int newPosition) {
        if (oldPosition != -1) {
            // Positions are data positions. For example, with 1 header, moving the selection from
            // 2 to 4 refreshes adapter rows 3 and 5.
            notifyItemChanged(toAdapterPosition(oldPosition));
        }
        if (newPosition != -1) {
            notifyItemChanged(toAdapterPosition(newPosition));
        }
    }


    public Object getItem(int position) {
        return null;
    }

    public View inflateWithoutParent(int layoutRes) {
        return inflate(layoutRes, null);
    }

    @Override
    public Context getContext2() {
        return context;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int toAdapterPosition(int position) {
        // This is the inverse of toDataPosition: the data position plus the header count.
        return position + getHeaderCount();
    }

    public boolean isOutOfBounds(int position) {
        return position < 0 || position >= getDataCount();
    }

    public boolean isSelected(int position) {
        return selectedPosition == position;
    }

    public boolean setSelectedPosition(int position) {
        // Selecting the current position again changes nothing and returns false. Passing -1
        // clears the selection and refreshes only the old row.
        if (selectedPosition == position) {
            return false;
        }
        int lastPosition = selectedPosition;
        this.selectedPosition = position;
        notifySelectionChanged(lastPosition, selectedPosition);
        return true;
    }

}
