/*
 * Supplies a Gallery with one full-size ImageView per drawable id and reuses recycled item views
 * through a ViewHolder tag. getItem, getItemId and getView each record the index they were last
 * asked for, and getPosition returns it.
 */
package com.netease.citydate.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.netease.citydate.R;

/**
 * 应用Gallery的Adapter
 */
public class ImageGalleryAdapter extends BaseAdapter {
    /**
     * Last index passed to any accessor, not the visible selection; a Gallery also asks for
     * neighbouring items, so this can differ from what is on screen.
     */
    private int position;
    private LayoutInflater inflater;
    private Integer[] imageIds;

    public ImageGalleryAdapter(Context context, Integer[] ids) {
	this.inflater = LayoutInflater.from(context);
	this.imageIds = ids;
    }
    
    public int getPosition(){
	return position;
    }

    @Override
    public int getCount() {
	return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
	this.position = position;
	// Returns the index itself as a boxed Integer, not the drawable id.
	return this.position;
    }

    @Override
    public long getItemId(int position) {
	this.position = position;
	return this.position;
    }

    static class ViewHolder {
	public ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	this.position = position;

	ViewHolder holder;

	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.start_gallery_item, null);
	    holder = new ViewHolder();
	    holder.imageView = (ImageView) convertView.findViewById(R.id.image);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}

	// The image is set as the background, so it stretches to the view bounds, and the layout
	// params are applied again on every bind so the item fills the gallery.
	holder.imageView.setBackgroundResource(imageIds[position]);
	Gallery.LayoutParams params = new Gallery.LayoutParams(
		Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
	holder.imageView.setLayoutParams(params);
	return convertView;
    }

}
