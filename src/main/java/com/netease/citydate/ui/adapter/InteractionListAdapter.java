/*
 * Binds VisitedUser records to rows showing avatar, nickname with an online marker, relative visit
 * time, age, industry and city. getView first shows the gender placeholder and then asks
 * BitmapLoader for the photo, with this adapter as the callback. onBitmapLoaded scales the photo
 * to the placeholder size and fades it in under a clip overlay. setGenderAvatar must run before
 * any photo arrives, because onBitmapLoaded reads the placeholder's width and height.
 */
package com.netease.citydate.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
 * 访问列表Adapter
 */
public class InteractionListAdapter extends BaseAdapter implements
		BitmapCallback {
	private LayoutInflater inflater;
	private Context context;
	private List<VisitedUser> users;

	/**
	 * These fields are static, so a setGenderAvatar call on one adapter changes the placeholder
	 * and overlay for every instance.
	 */
	private static Bitmap headClipBitmap;
	private static int defaultAvatarRes;
	private static Bitmap placeholderBitmap;

	public InteractionListAdapter(Context context, List<VisitedUser> users) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.users = users;
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(long millis) {
		String result = "";
		try {
			// If the call or the String cast throws, the result stays empty and the time view is
			// hidden.
			result = (String) DateUtils.getRelativeTimeSpanString(millis);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Any text that StringUtil.isEmptyString rejects hides the view, so its space collapses.
	 */
	private void setTextOrHide(String text, TextView tv) {
		if (!StringUtil.isEmptyString(text)) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, BitmapSource src) {
		// A null bitmap leaves the placeholder in place.
		if(bitmap!=null){
			bitmap = BitmapFunc.zoomBitmapFix(bitmap, placeholderBitmap.getWidth(), placeholderBitmap.getHeight());
			// The photo fades from transparent over 700 ms as the background, while headClipBitmap
			// stays on top as the foreground overlay.
			TransitionDrawable fadeIn = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(android.graphics.Color.TRANSPARENT),
					new BitmapDrawable(bitmap) });
			imageView.setBackgroundDrawable(fadeIn);
			fadeIn.startTransition(700);
			imageView.setImageBitmap(headClipBitmap);
		}
	}

	public void setGenderAvatar(String gender){
		int resId = -1;
		// "1" selects the lady placeholder and "0" the man one; anything else, including null,
		// gets the neutral one.
		if ("1".equalsIgnoreCase(gender)){
			resId = R.drawable.nophoto_96_lady;
		} else if ("0".equalsIgnoreCase(gender)){
			resId = R.drawable.nophoto_96_man;
		} else {
			resId = R.drawable.nophoto_96;
		}
		// Both bitmaps are decoded again on every call.
		placeholderBitmap  = BitmapFactory.decodeResource(context.getResources(), resId);
	    defaultAvatarRes = resId;
		headClipBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_clip1_96);
	}
	
	static class ViewHolder {
		public ImageView photoView;
		public TextView nickView;
		public TextView timeView;
		public TextView ageView;
		public TextView industryView;
		public TextView locationView;
	}

	/**
	 * Only replaces the list; the caller has to call notifyDataSetChanged before the rows refresh.
	 */
	public void setUsers(List<VisitedUser> users) {
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.interaction_item, null);
			holder = new ViewHolder();
			holder.photoView = (ImageView) convertView
					.findViewById(R.id.photoIv);
			holder.nickView = (TextView) convertView.findViewById(R.id.nickTv);
			holder.timeView = (TextView) convertView.findViewById(R.id.timeTv);
			holder.ageView = (TextView) convertView.findViewById(R.id.ageTv);
			holder.industryView = (TextView) convertView
					.findViewById(R.id.industryTv);
			holder.locationView = (TextView) convertView
					.findViewById(R.id.locationTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VisitedUser user = users.get(position);
		// Recycled rows are reset to the placeholder first, so the previous user's photo is not
		// shown while the new one loads.
		holder.photoView.setBackgroundResource(defaultAvatarRes);
		holder.photoView.setImageBitmap(headClipBitmap);
		BitmapLoader.getInstance().loadBitmap(user.getUrl(), holder.photoView,
				placeholderBitmap, this);
		setTextOrHide(user.getNick(), holder.nickView);
		// Only the value 1 counts as online; any other value clears the left drawable.
		if (user.getOnline() == 1) {
			holder.nickView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.online, 0, 0, 0);
		} else {
			holder.nickView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		setTextOrHide("" + formatTime(user.getTime()), holder.timeView);
		// The suffix makes this text never empty, so the age view is never hidden.
		setTextOrHide(user.getAge() + "岁", holder.ageView);
		// Null industry or city becomes an empty string, which hides that view.
		setTextOrHide(user.getIndenty() == null ? "" : user.getIndenty() + "", holder.industryView);
		setTextOrHide(user.getCity() == null ? "" : user.getCity() + "", holder.locationView);
		return convertView;
	}

}
