/*
 * Shows strings as a single-choice list: the row at selectedPosition gets the focus background
 * with white text, and every other row gets white with black text. setSelected and setItems only
 * store their values, so the caller has to refresh the list.
 */
package com.netease.citydate.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.util.Global;

import java.util.List;

/**
 * 可以实现类似单选列表的展示
 */
public class StringListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> items;
    /**
     * The default of -1 matches no row, so nothing is highlighted until setSelected is called.
     */
    private int selectedPosition = -1;

    public StringListAdapter(Context context, List<String> items) {
	inflater = LayoutInflater.from(context);
	this.items = items;
    }

    public void setSelected(int pos) {
	selectedPosition = pos;
    }

    public void setItems(List<String> items){
    	this.items = items;
    }
    public int getCount() {
	return items.size();
    }

    public Object getItem(int position) {
	return items.get(position);
    }

    public long getItemId(int position) {
	return position;
    }

    static class ViewHolder {
	public TextView textView;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
	ViewHolder holder;
	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.selectable_listview_item,
		    null);
	    holder = new ViewHolder();
	    holder.textView = (TextView) convertView.findViewById(R.id.tv);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}
	holder.textView.setText(items.get(position));
	// Both branches set the background and the text colour because rows are recycled; a reused row
	// would otherwise keep its old highlight.
	if (selectedPosition == position) {
	    holder.textView
		    .setBackgroundResource(R.color.selectable_listview_item_focus);
	    // Colours come from Global.context rather than the context given to the constructor, so
	    // Global.context must be set before any row is drawn.
	    holder.textView.setTextColor(Global.context.getResources().getColor(
		    R.color.white));
	} else {
	    holder.textView
		    .setBackgroundResource(R.color.white);
	    holder.textView.setTextColor(Global.context.getResources().getColor(
		    R.color.black));
	}

	return convertView;
    }
}
