/*
 * Lays out a list of photo urls as a grid of cells, each cell holding an upper ImageView and an
 * optional lower ImageView. getCount and getView use the same size bands (1 to 4 urls, 5 to 8, and
 * 9 or more) to decide how many cells exist and which url each view shows. Cell 0 is a portrait
 * and cell 1 is an upload button. Each loading view first gets the placeholder, then a
 * BitmapLoader request with this adapter as callback. onBitmapLoaded crops the result to a centred
 * square scaled to the placeholder, so initPlaceholder must set the static defaultPhoto before any
 * cell is bound or loaded.
 */
package com.netease.citydate.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.netease.citydate.R;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.util.Global;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter2 extends BaseAdapter implements BitmapCallback {
	private LayoutInflater inflater;
	private ArrayList<Integer> indexes;
	private List<String> photoUrls;
	/**
	 * Shared by every instance. getView uses it as the placeholder and onBitmapLoaded reads its
	 * size, so both need initPlaceholder to have run first.
	 */
	private static Bitmap defaultPhoto;
	private ArrayList<String> displayItems = new ArrayList<String>();

	static class AlbumViewHolder {
		public ImageView upperIv;
		public ImageView lowerIv;
	}

	public AlbumAdapter2(Context context, List<String> photoUrls) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.photoUrls = photoUrls;
		rebuildDisplayList();
	}

	/**
	 * Copies photoUrls into displayItems and drops the first two entries, so it needs at least two
	 * urls: with [a, b, c] the list ends as [c]. The constructor calls it, so the list passed
	 * there must already meet that.
	 */
	public void rebuildDisplayList() {
		if (displayItems != null) {
			displayItems.clear();
		}
		for (String s : photoUrls) {
			displayItems.add(s);
		}
		displayItems.remove(0);
		displayItems.remove(0);
	}

	/**
	 * Crops the loaded bitmap to its largest centred square and scales it so its side matches the
	 * placeholder. For a 400x300 image, x = 50 and the 300x300 square is scaled by placeholder
	 * height / 300, which is 0.5 if the placeholder were 150 px high. A square image takes the
	 * second branch with y = 0. A null bitmap leaves the placeholder showing.
	 */
	@Override
	public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, BitmapSource bfkey) {
		if (bitmap != null) {
			Bitmap bitmapNew;
			int x = 0;
			int y = 0;
			int width = 0;
			int height = 0;
			float scaleWidth;
			float scaleHeight;
			Matrix matrix;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				// 横屏，剪切左右
				x = (bitmap.getWidth() - bitmap.getHeight()) / 2;
				y = 0;
				width = bitmap.getHeight();
				height = bitmap.getHeight();
				matrix = new Matrix();
				scaleHeight = (float) defaultPhoto.getHeight() / (float) height;
				matrix.postScale(scaleHeight, scaleHeight);
				bitmapNew = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
			} else {
				// 竖屏，剪切上下
				x = 0;
				y = (bitmap.getHeight() - bitmap.getWidth()) / 2;
				width = bitmap.getWidth();
				height = bitmap.getWidth();
				matrix = new Matrix();
				scaleWidth = (float) defaultPhoto.getWidth() / (float) width;
				matrix.postScale(scaleWidth, scaleWidth);
				bitmapNew = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
			}
			// The portrait keeps the photo as background so the btn_cam2 overlay stays on top.
			// Every other view fades in from transparent over 200 ms.
			if("portrait".equals(imageView.getTag())){
				imageView.setBackgroundDrawable(new BitmapDrawable(bitmapNew));
				imageView.setImageResource(R.drawable.btn_cam2);
			}else{
				TransitionDrawable td = new TransitionDrawable(new Drawable[] {new ColorDrawable(android.graphics.Color.TRANSPARENT), new BitmapDrawable(bitmapNew)});
				imageView.setImageDrawable(td);
				td.startTransition(200);
			}
		}
	}

	/**
	 * Decodes the shared placeholder from Global.context's resources. Because the field is static,
	 * the new bitmap replaces it for every instance.
	 */
	public void initPlaceholder(String gender) {
		defaultPhoto = BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.nophoto_152);
	}

	/**
	 * Keeps the caller's list and removes its first element in place, so the caller sees it
	 * shrink. An empty list makes remove(0) throw.
	 */
	public void setIndexes(ArrayList<Integer> indexes) {
		this.indexes = indexes;
		this.indexes.remove(0);
	}

	public void setPhotoUrls(List<String> photoUrls) {
		this.photoUrls = photoUrls;
	}

	/**
	 * Cell count by url total. 1 to 4 urls give one cell each, and 5 to 8 give 4 cells. 0, or 9
	 * and more, give half the total rounded up, so 0 gives 0, 9 gives 5 and 12 gives 6.
	 */
	@Override
	public int getCount() {
		if (photoUrls.size() > 0 && photoUrls.size() < 5) {
			return photoUrls.size();
		}else if(photoUrls.size() >= 5 && photoUrls.size() < 9){
			return 4;
		}else{
			if(photoUrls.size() % 2 == 0){
				return photoUrls.size() / 2;
			}else{
				return photoUrls.size() / 2 + 1;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.center_album_item, null);
			holder = new AlbumViewHolder();
			holder.upperIv = (ImageView) convertView.findViewById(R.id.upperIv);
			holder.lowerIv = (ImageView) convertView.findViewById(R.id.lowerIv);
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}
		
		if(photoUrls.size() >= 5){
			// With 5 to 8 urls, cell i shows url i on top and url i+4 below when that url exists.
			// For 6 urls, cells 0 and 1 show urls 4 and 5 below, while cells 2 and 3 hide the
			// lower view.
			if(photoUrls.size() >= 5 && photoUrls.size() < 9){
				if (position == 0) {
					// onBitmapLoaded reads this tag to choose the portrait drawing. Every other
					// branch sets a different tag, so a recycled view does not keep it.
					holder.upperIv.setTag("portrait");
					holder.upperIv.setImageBitmap(defaultPhoto);
					BitmapLoader.getInstance().loadBitmap(photoUrls.get(position), holder.upperIv, defaultPhoto, this);
				} else if (position == 1) {
					// Cell 1 requests no bitmap and ends showing btn_cam3, so url 1 never appears
					// on top.
					holder.upperIv.setImageBitmap(defaultPhoto);
					holder.upperIv.setImageResource(R.drawable.btn_cam3);
					holder.upperIv.setTag("uploadAlbum");
				}else{
					holder.upperIv.setTag("upper");
					holder.upperIv.setImageBitmap(defaultPhoto);
					BitmapLoader.getInstance().loadBitmap(photoUrls.get(position), holder.upperIv, defaultPhoto, this);
				}
				if(position + 4 < photoUrls.size()){
					holder.lowerIv.setVisibility(View.VISIBLE);
					holder.lowerIv.setImageBitmap(defaultPhoto);
					BitmapLoader.getInstance().loadBitmap(photoUrls.get(position + 4), holder.lowerIv, defaultPhoto, this);
				}else{
					holder.lowerIv.setVisibility(View.GONE);
				}
			}else{
				// With 9 or more urls, cells 0 to 3 take url i on top, and the block after this
				// chain adds url i+4 below. From cell 4 on, a cell takes urls 2i and 2i+1. For 9
				// urls, cell 4 shows url 8 and hides its lower view because index 9 is out of
				// range. For 12 urls, cells 4 and 5 show urls 8 to 11.
				if (position == 0) {
					holder.upperIv.setTag("portrait");
					holder.upperIv.setImageBitmap(defaultPhoto);
					BitmapLoader.getInstance().loadBitmap(photoUrls.get(position), holder.upperIv, defaultPhoto, this);
				} else if (position == 1) {
					holder.upperIv.setImageBitmap(defaultPhoto);
					holder.upperIv.setImageResource(R.drawable.btn_cam3);
					holder.upperIv.setTag("uploadAlbum");
				} else if(position == 2 || position == 3){
					// Cells 2 and 3 leave lower visibility to the block below, which makes it
					// visible for them.
					holder.upperIv.setTag("upper");
					holder.upperIv.setImageBitmap(defaultPhoto);
					BitmapLoader.getInstance().loadBitmap(photoUrls.get(position), holder.upperIv, defaultPhoto, this);
					holder.lowerIv.setTag("lower");
				} else {
					holder.upperIv.setTag("upper");
					holder.upperIv.setImageBitmap(defaultPhoto);
					BitmapLoader.getInstance().loadBitmap(photoUrls.get(position*2), holder.upperIv, defaultPhoto, this);
					if(position*2+1 < photoUrls.size()){
						holder.lowerIv.setTag("lower");
						holder.lowerIv.setVisibility(View.VISIBLE);
						holder.lowerIv.setImageBitmap(defaultPhoto);
						BitmapLoader.getInstance().loadBitmap(photoUrls.get(position*2+1), holder.lowerIv, defaultPhoto, this);
					}else{
						holder.lowerIv.setVisibility(View.GONE);
					}
				}
				// the first four cells show the item four places further on below
				if (position < 4) {
					holder.lowerIv.setVisibility(View.VISIBLE);
					holder.lowerIv.setImageBitmap(defaultPhoto);
					BitmapLoader.getInstance().loadBitmap(photoUrls.get(position + 4), holder.lowerIv, defaultPhoto, this);
				}
			}
		}else{
			// With 1 to 4 urls, each cell shows only url i on top and the lower view is hidden.
			// Any total of two or more still turns cell 1 into the upload button.
			if (position == 0) {
				holder.upperIv.setTag("portrait");
				holder.upperIv.setImageBitmap(defaultPhoto);
				BitmapLoader.getInstance().loadBitmap(photoUrls.get(position), holder.upperIv, defaultPhoto, this);
			} else if (position == 1) {
				holder.upperIv.setImageBitmap(defaultPhoto);
				holder.upperIv.setImageResource(R.drawable.btn_cam3);
				holder.upperIv.setTag("uploadAlbum");
			}else{
				holder.upperIv.setTag("upper");
				holder.upperIv.setImageBitmap(defaultPhoto);
				BitmapLoader.getInstance().loadBitmap(photoUrls.get(position), holder.upperIv, defaultPhoto, this);
			}
			holder.lowerIv.setVisibility(View.GONE);
		}
		return convertView;
	}
}
