/*
 * Supplies square photo thumbnails for a strip or grid of image URLs, one cell per URL. getView
 * inflates or recycles a cell, shows the placeholder bitmap and asks BitmapLoader to fetch the URL
 * with this adapter as the callback. onBitmapLoaded then center-crops the result and scales it to
 * the placeholder's size. placeholderBitmap is static, so every instance shares the value set by
 * the latest loadPlaceholder call, and it must be set before getView or onBitmapLoaded run, since
 * both use it.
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
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;

import java.util.List;

public class AlbumGridAdapter extends BaseAdapter implements BitmapCallback {
	private LayoutInflater inflater;

	private Context context;

	private List<String> urls;

	private static Bitmap placeholderBitmap;

	public AlbumGridAdapter(Context context, List<String> urls) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.urls = urls;
	}

	/**
	 * The crop takes the centered square of the longer side. For a 400x300 bitmap, x = (400-300)/2
	 * = 50, y = 0 and w = h = 300. A placeholder 150 pixels high gives a scale of 150/300 = 0.5
	 * and a 150x150 result. A null bitmap leaves the view as it is.
	 */
	@Override
	public void onBitmapLoaded(final ImageView view, Bitmap bitmap, BitmapSource source) {
		if (bitmap != null) {
			int x;
			int y;
			int w;
			int h;
			Matrix m = null;
			// crop the centered square and scale it to the placeholder size
			if (bitmap.getWidth() > bitmap.getHeight()) {
				x = (bitmap.getWidth() - bitmap.getHeight())/2;
				y = 0;
				w = bitmap.getHeight();
				h = w;
				m = new Matrix();
				// Scaling the square uniformly keeps it square: its side becomes the placeholder's
				// height here and the placeholder's width in the tall branch.
				float scale = (float) placeholderBitmap.getHeight() / h;
				m.postScale(scale, scale);
			} else {
				x = 0;
				y = (bitmap.getHeight() - bitmap.getWidth())/2;
				w = bitmap.getWidth();
				h = w;
				m = new Matrix();
				float scale = (float) placeholderBitmap.getWidth() / w;
				m.postScale(scale, scale);
			}
			Bitmap fixed = Bitmap.createBitmap(bitmap, x, y, w, h, m, true);
			// Web loads fade in from transparent over 200 ms, cached bitmaps appear at once, and
			// any other source leaves the view unchanged.
			switch (source) {
			case web:
				TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
						new ColorDrawable(android.graphics.Color.TRANSPARENT),
						new BitmapDrawable(fixed) });
				view.setImageDrawable(drawable);
				drawable.startTransition(200);
				break;
			case cache:
				view.setImageBitmap(fixed);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Compares sex against two fixed strings and falls back to nophoto_300 for any other value,
	 * including null. The decoded bitmap replaces the static placeholder for every instance.
	 */
	public void loadPlaceholder(String sex) {
		int id;
		if ("男".equalsIgnoreCase(sex)) {
			id = R.drawable.nophoto_300_man;
			placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), id);
		} else if ("女".equalsIgnoreCase(sex)) {
			id = R.drawable.nophoto_300_lady;
			placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), id);
		} else {
			id = R.drawable.nophoto_300;
			placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), id);
		}
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A cell is inflated once and then reused through the holder kept in its tag. When the context
	 * is a UserInfo, the user_info_album layout has no margin views, so the margin block below is
	 * skipped.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new AlbumViewHolder();
			if (context instanceof UserInfo) {
				view = inflater.inflate(R.layout.user_info_album, null);
				holder.marginLeftView = null;
				holder.marginRightView = null;
			} else {
				view = inflater.inflate(R.layout.one_image, null);
				holder.marginLeftView = (ImageView) view.findViewById(R.id.margin1Iv);
				holder.marginRightView = (ImageView) view.findViewById(R.id.margin2Iv);
			}
			holder.image = (ImageView) view.findViewById(R.id.image);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (AlbumViewHolder) view.getTag();
		}

		// The first cell gets a 32 left margin only, the last gets 8 left and 32 right, and the
		// others get 8 left only. With 3 URLs that is 32 | 8 | 8+32, and a single URL takes the
		// first-cell branch.
		if (holder.marginLeftView != null && holder.marginRightView != null) {
			if (position == 0) {
				holder.marginLeftView.setVisibility(View.VISIBLE);
				holder.marginLeftView.setBackgroundResource(R.drawable.margin_space_32);
				holder.marginRightView.setVisibility(View.GONE);
			} else if (position == urls.size() - 1) {
				holder.marginLeftView.setVisibility(View.VISIBLE);
				holder.marginLeftView.setBackgroundResource(R.drawable.margin_space_8);
				holder.marginRightView.setVisibility(View.VISIBLE);
				holder.marginRightView.setBackgroundResource(R.drawable.margin_space_32);
			} else {
				holder.marginLeftView.setVisibility(View.VISIBLE);
				holder.marginLeftView.setBackgroundResource(R.drawable.margin_space_8);
				holder.marginRightView.setVisibility(View.GONE);
			}
		}
		
		holder.image.setTag(position);

		// Showing the placeholder first keeps a recycled cell from displaying the previous URL's
		// image until the new load arrives.
		holder.image.setImageBitmap(placeholderBitmap);
		BitmapLoader.getInstance().loadBitmap(urls.get(position), holder.image, placeholderBitmap, this);
		return view;
	}

	static class AlbumViewHolder {
		public ImageView image;
		public ImageView marginLeftView;
		public ImageView marginRightView;
	}
}
