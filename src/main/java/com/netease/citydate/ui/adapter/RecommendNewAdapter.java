/*
 * Binds UserDetail items to rows showing a photo, a name with online and membership icons, and two
 * styled detail lines. Each line is built once as a SpannableStringBuilder with gray separators
 * and stored on the item through setTag1 and setTag2, so later binds reuse it. setSexPlaceholder
 * must run before getView, because the static placeholder bitmap and resource id it sets are
 * shared by every instance and used while photos load.
 */
package com.netease.citydate.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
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
import android.text.style.ForegroundColorSpan;
import com.netease.citydate.util.SpannableUtil.SpannableBuilder;
import com.netease.citydate.util.StringUtil;

import java.util.List;

public class RecommendNewAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private ItemClickListener actionListener;

	private Context context;

	private List<UserDetail> items;

	private static Bitmap placeholderBitmap;

	private static int placeholderRes;

	public RecommendNewAdapter(Context context, List<UserDetail> userDetails) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = userDetails;
	}

	public UserDetail getRecommendItem(int position) {
		return items.get(position);
	}

	/**
	 * @param actionListener
	 *            the actionListener to set
	 */
	public void setActionListener(ItemClickListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Uses the same sex mapping as the other list adapters, but this adapter keeps no clip
	 * overlay.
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

	private void setSpannableOrHide(SpannableStringBuilder text, TextView view) {
		if (text != null && text.length() > 0) {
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
		// Delegates to getRecommendItem, so both accessors return the same object.
		return getRecommendItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendNewViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommend_new_item, null);
			holder = new RecommendNewViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.photoIV);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.information = (TextView) convertView.findViewById(R.id.informationTV);
			holder.district = (TextView) convertView.findViewById(R.id.districtTV);
			convertView.setTag(holder);
		} else {
			holder = (RecommendNewViewHolder) convertView.getTag();
		}

		final UserDetail userDetail = items.get(position);

		setTextOrHide(userDetail.getNick(), holder.name);

		// A resOnline of 0 leaves the left drawable slot empty. Every branch sets all four slots,
		// so recycled rows lose stale icons.
		int resOnline = 0;
		if (userDetail.getOnline() == 1) {
			resOnline = R.drawable.online;
		}
		if ("金钻会员".equalsIgnoreCase(userDetail.getIndenty())) {
			holder.name.setCompoundDrawablesWithIntrinsicBounds(resOnline, 0, R.drawable.gloden, 0);
		} else if ("包月会员".equalsIgnoreCase(userDetail.getIndenty())) {
			holder.name.setCompoundDrawablesWithIntrinsicBounds(resOnline, 0, R.drawable.monthly, 0);
		} else {

			holder.name.setCompoundDrawablesWithIntrinsicBounds(resOnline, 0, 0, 0);
		}

		// the styled texts are built once and cached on the item
		if (userDetail.getTag1() == null) {
			// Because the cached text is reused, later changes to age, height or income on the
			// same item are not shown until tag1 is cleared. For example, age 25, height 170 and
			// income 5000 give "25岁 ・ 170cm ・ 月薪5000", with both separators in #d7d7d7.
			int darkGray = Color.parseColor("#d7d7d7");
			SpannableBuilder sb = new SpannableBuilder();
			sb.append(userDetail.getAge() + "岁")
					.appendWithDefaultSpan(" ・ ", new Object[] { new ForegroundColorSpan(darkGray) })
					.append(userDetail.getHeight() + "cm")
					.appendWithDefaultSpan(" ・ ", new Object[] { new ForegroundColorSpan(darkGray) })
					.append("月薪" + userDetail.getIncome());
			userDetail.setTag1(sb.getBuilder());
		}

		// The second line joins degree, occupation and the district, or the city when the district
		// is empty.
		if (userDetail.getTag2() == null) {
			String district = "";
			if (!StringUtil.isEmptyString(userDetail.getDistrict())) {
				district = userDetail.getDistrict();
			} else {
				district = userDetail.getCity();
			}

			int darkGray = Color.parseColor("#d7d7d7");
			SpannableBuilder sb = new SpannableBuilder();
			sb.append(userDetail.getDegree())
					.appendWithDefaultSpan(" ・ ", new Object[] { new ForegroundColorSpan(darkGray) })
					.append(userDetail.getOccupation())
					.appendWithDefaultSpan(" ・ ", new Object[] { new ForegroundColorSpan(darkGray) })
					.append(district);
			userDetail.setTag2(sb.getBuilder());
		}

		setSpannableOrHide((SpannableStringBuilder) userDetail.getTag1(), holder.information);
		setSpannableOrHide((SpannableStringBuilder) userDetail.getTag2(), holder.district);

		// The placeholder stays as the background. The loaded photo goes in the foreground, scaled
		// to a square whose side is the ImageView's layout-params width.
		holder.photo.setBackgroundResource(placeholderRes);

		BitmapLoader.getInstance().loadBitmap(userDetail.getUrl(), holder.photo, placeholderBitmap, new BitmapCallback() {
			@Override
			public void onBitmapLoaded(ImageView view, Bitmap bitmap, BitmapSource source) {
				if (bitmap != null) {
					int width = view.getLayoutParams().width;
					Bitmap fixed = BitmapFunc.zoomBitmapFix(bitmap, width, width);
					view.setImageBitmap(fixed);
				}
			}
		});

		return convertView;
	}

	/**
	 * Reads the position from the tapped view's tag and forwards it to actionListener.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			actionListener.onItemClick(position);
		}
	};

	/**
	 * Receives the position of the tapped row.
	 */
	public interface ItemClickListener {
		void onItemClick(int position);
	}

	static class RecommendNewViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView information;
		public TextView district;
	}
}
