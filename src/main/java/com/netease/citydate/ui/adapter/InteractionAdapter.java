/*
 * Fills visitor rows from VisitedUser beans and hides any text field whose value comes out empty.
 * Each bind sets the placeholder resource as background under the head clip overlay, then asks
 * BitmapLoader for the avatar with the adapter as callback. When the fetched picture arrives,
 * onBitmapLoaded fades it in behind that same overlay. getCount and getView read whichever list
 * setItems last stored.
 */
package com.netease.citydate.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.bean.VisitedUser;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapFunc;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.util.StringUtil;

import java.util.List;

/**
 * Binds one VisitedUser per row: avatar, nick with an online marker, relative time, age, industry
 * and city. The placeholder and clip bitmaps are static and shared by every instance.
 * setGenderPlaceholder must run before getView or onBitmapLoaded, because both read them.
 */
public class InteractionAdapter extends BaseAdapter implements BitmapCallback {
	private Context context;
	/**
	 * Resource id shown as the row background until the avatar arrives. setGenderPlaceholder sets
	 * it together with defaultPhoto, so both show the same picture.
	 */
	private static int defaultPhotoRes;
	private static Bitmap defaultPhoto;
	private LayoutInflater inflater;
	private List<VisitedUser> items;
	private static Bitmap headClipBitmap;

	public InteractionAdapter(Context context, List<VisitedUser> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * Turns a millisecond timestamp into a phrase relative to now, such as "5 minutes ago". Any
	 * exception, the cast included, gives an empty string, which bindText turns into a hidden time
	 * view.
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatRelativeTime(long time) {
		try {
			return (String) DateUtils.getRelativeTimeSpanString(time);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Empty values, as StringUtil judges them, hide the view instead of showing blank text. A
	 * non-empty value makes a recycled row's view visible again.
	 */
	private void bindText(String value, TextView tv) {
		if (!StringUtil.isEmptyString(value)) {
			tv.setText(value);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Resizes the avatar to the placeholder's width and height through BitmapFunc.zoomBitmapFix.
	 * It fades the result in as the background over 700 ms and keeps the head clip as the
	 * foreground image on top. A null bitmap leaves the placeholder background.
	 */
	@Override
	public void onBitmapLoaded(ImageView imageView, Bitmap bitmap,
			BitmapSource bfkey) {
		if (bitmap != null) {
			Bitmap fixBitmap = BitmapFunc.zoomBitmapFix(bitmap,
					defaultPhoto.getWidth(), defaultPhoto.getHeight());
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(fixBitmap)});
			imageView.setBackgroundDrawable(td);
			td.startTransition(700);
			imageView.setImageBitmap(headClipBitmap);
		}
	}

	/**
	 * Any value other than "1" or "0", null included, selects the generic placeholder. Decoding
	 * into the static fields changes the placeholder and clip for every instance.
	 */
	public void setGenderPlaceholder(String gender) {
		if ("1".equalsIgnoreCase(gender)) {
			defaultPhotoRes = R.drawable.nophoto_96_lady;
		} else if ("0".equalsIgnoreCase(gender)) {
			defaultPhotoRes = R.drawable.nophoto_96_man;
		} else {
			defaultPhotoRes = R.drawable.nophoto_96;
		}
		defaultPhoto = BitmapFactory.decodeResource(context.getResources(),
				defaultPhotoRes);
		headClipBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_clip1_96);
	}

	public void setItems(List<VisitedUser> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class InteractionViewHolder {
		public ImageView photo;
		public TextView nick;
		public TextView time;
		public TextView age;
		public TextView industry;
		public TextView location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InteractionViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.interaction_item, null);
			holder = new InteractionViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.photoIv);
			holder.nick = (TextView) convertView.findViewById(R.id.nickTv);
			holder.time = (TextView) convertView.findViewById(R.id.timeTv);
			holder.age = (TextView) convertView.findViewById(R.id.ageTv);
			holder.industry = (TextView) convertView
					.findViewById(R.id.industryTv);
			holder.location = (TextView) convertView
					.findViewById(R.id.locationTv);
			convertView.setTag(holder);
		} else {
			holder = (InteractionViewHolder) convertView.getTag();
		}

		VisitedUser up3 = items.get(position);
		// Reset on every bind, so a recycled row does not show the previous visitor's avatar while
		// the new one loads.
		holder.photo.setBackgroundResource(defaultPhotoRes);
		holder.photo.setImageBitmap(headClipBitmap);
		BitmapLoader.getInstance().loadBitmap(up3.getUrl(), holder.photo, defaultPhoto, this);
		bindText(up3.getNick(), holder.nick);
		// The else branch clears the marker, so a recycled row does not keep another visitor's
		// online icon.
		if (up3.getOnline() == 1) {
			holder.nick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.online, 0, 0, 0);
		} else {
			holder.nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		bindText(formatRelativeTime(up3.getTime()) + "", holder.time);
		// The appended suffix keeps this text non-empty, so the age view is always shown: an age
		// of 0 reads "0岁".
		bindText(up3.getAge() + "岁", holder.age);
		// Null fields become empty strings, so bindText hides their views.
		bindText(up3.getIndenty() == null ? "" : up3.getIndenty() + "", holder.industry);
		bindText(up3.getCity() == null ? "" : up3.getCity() + "", holder.location);
		return convertView;
	}

}
