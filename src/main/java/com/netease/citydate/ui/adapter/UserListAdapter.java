/*
 * Binds UserDetail items to rows with a photo, a nickname with an online icon, and separate age,
 * income, degree, occupation and district fields. The adapter is its own BitmapCallback. getView
 * shows the placeholder background under a clip overlay and requests the photo, and onBitmapLoaded
 * fades the loaded photo in beneath that overlay. setSexPlaceholder must run first, since the
 * placeholder bitmap, resource id and clip bitmap are static and shared by every instance.
 */
package com.netease.citydate.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.bean.UserDetail;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapFunc;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.util.StringUtil;

import java.util.List;

public class UserListAdapter extends BaseAdapter implements BitmapCallback {
	private LayoutInflater inflater;

	private Context context;

	private List<UserDetail> items;

	private static Bitmap placeholderBitmap;

	private static Bitmap clipBitmap;

	private static int placeholderRes;

	public UserListAdapter(Context context, List<UserDetail> userDetails) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = userDetails;
	}

	/**
	 * Sizes the photo to the placeholder's width and height and fades the background from
	 * transparent to the photo over 700 ms. It then sets the clip overlay on top again. A null
	 * bitmap leaves the placeholder in place.
	 */
	@Override
	public void onBitmapLoaded(final ImageView view, Bitmap bitmap, BitmapSource source) {
		if (bitmap != null) {
			Bitmap fixed = BitmapFunc.zoomBitmapFix(bitmap, placeholderBitmap.getWidth(), placeholderBitmap.getHeight());
			TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(fixed) });
			view.setBackgroundDrawable(drawable);
			drawable.startTransition(700);
			view.setImageBitmap(clipBitmap);
		}
	}

	/**
	 * Maps "1" to the lady placeholder, "0" to the man placeholder and anything else, including
	 * null, to the neutral one. It also decodes the clip overlay.
	 */
	public void setSexPlaceholder(String sex) {
		int id;
		if ("1".equalsIgnoreCase(sex)) {
			id = R.drawable.nophoto_96_lady;
		} else if ("0".equalsIgnoreCase(sex)) {
			id = R.drawable.nophoto_96_man;
		} else {
			id = R.drawable.nophoto_96;
		}
		placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), id);
		placeholderRes = id;
		clipBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_clip1_96);
	}

	public void setItems(List<UserDetail> items) {
		this.items = items;
	}

	private void setTextOrHide(String text, TextView view) {
		if (!StringUtil.isEmptyString(text)) {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_list_item, null);
			holder = new UserViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.photoIV);
			holder.nick = (TextView) convertView.findViewById(R.id.nickTV);
			holder.age = (TextView) convertView.findViewById(R.id.ageTV);
			holder.income = (TextView) convertView.findViewById(R.id.incomeTV);
			holder.degree = (TextView) convertView.findViewById(R.id.degreeTV);
			holder.industry = (TextView) convertView.findViewById(R.id.industryTV);
			holder.district = (TextView) convertView.findViewById(R.id.districtTV);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}

		UserDetail userDetail = items.get(position);

		// Resetting the background and overlay on every bind keeps a recycled row from showing the
		// previous user's photo while the new one loads.
		holder.photo.setBackgroundResource(placeholderRes);
		holder.photo.setImageBitmap(clipBitmap);

		BitmapLoader.getInstance().loadBitmap(userDetail.getUrl(), holder.photo, placeholderBitmap, this);
		setTextOrHide(userDetail.getNick(), holder.nick);

		// Both branches set the left icon, so a recycled row never keeps a stale online marker.
		if(userDetail.getOnline() == 1){
			holder.nick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.online, 0, 0, 0);
		}else{
			holder.nick.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
		}
		
		// The age and income fields always carry their fixed suffix and prefix around the raw
		// values.
		setTextOrHide(userDetail.getAge() + "岁", holder.age);
		setTextOrHide("月薪" + userDetail.getIncome(), holder.income);
		setTextOrHide(userDetail.getDegree(), holder.degree);
		setTextOrHide(userDetail.getOccupation(), holder.industry);

		String district = "";
		if (!StringUtil.isEmptyString(userDetail.getDistrict())) {
			district = userDetail.getDistrict();
		} else {
			district = userDetail.getCity();
			// pad two-character city names
			if (district != null && district.length() == 2) {
				district += "    ";
			}
		}
		setTextOrHide(district, holder.district);

		return convertView;
	}

	static class UserViewHolder {
		public ImageView photo;
		public TextView nick;
		public TextView age;
		public TextView income;
		public TextView degree;
		public TextView industry;
		public TextView district;
	}
}
