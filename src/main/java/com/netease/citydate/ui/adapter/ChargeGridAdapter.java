/*
 * Shows payment channels as grid cells for the AccountRecharge screen. Each cell's icon has three
 * sources. A bundled drawable is used when one is found under the file name taken from the
 * channel's image URL. Failing that, BitmapLoader fetches the URL and shows a default bitmap
 * meanwhile. When the URL yields no name, the default drawable is used. A touch listener
 * highlights the cell and stores the raw down and up coordinates in adapter fields. The click
 * listener checks them with TouchUtil.isClick before asking the activity for that channel's charge
 * details.
 */
package com.netease.citydate.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.bean.PaymentChannel;
import com.netease.citydate.ui.activity.charge.AccountRecharge;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.UrlUtils;

import java.util.List;

/**
 * 充值界面充值类型表格选择数据适配器
 */
public class ChargeGridAdapter extends BaseAdapter {
	private AccountRecharge rechargeActivity;
	private LayoutInflater inflater;
	private List<PaymentChannel> types;
	private Bitmap defaultBitmap;
	/**
	 * These four coordinates are shared by all cells and hold the latest gesture, which the click
	 * listener reads after the touch listener has stored the up position.
	 */
	private float downX;
	private float upX;
	private float upY;
	private float downY;

	public ChargeGridAdapter(AccountRecharge context, List<PaymentChannel> types) {
		this.inflater = LayoutInflater.from(context);
		this.types = types;
		this.rechargeActivity = context;
	}

	public void setTypes(List<PaymentChannel> types) {
		this.types = types;
	}

	@Override
	public int getCount() {
		// types must not be null. setTypes does not call notifyDataSetChanged, so callers refresh
		// the grid themselves.
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.charge_gridview_item, null);
			holder = new ViewHolder();
			// The click listener reads position from this holder at click time, and getView
			// updates that field each time the cell is reused for another row.
			final ViewHolder clickHolder = holder;
			holder.background = (LinearLayout) convertView.findViewById(R.id.chargeBg);
			holder.icon = (ImageView) convertView.findViewById(R.id.chargeIv);
			holder.donateText = (TextView) convertView.findViewById(R.id.donateTv);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameTv);
			holder.background.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getRawX();
						downY = event.getRawY();
						v.setBackgroundColor(Global.context.getResources().getColor(R.color.user_info_title_bg));
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						upX = event.getRawX();
						upY = event.getRawY();

						v.setBackgroundColor(Global.context.getResources().getColor(R.color.user_info_background));
						break;
					}
					// Returning false leaves the event unconsumed, so the click listener still
					// fires.
					return false;
				}
			});
			holder.background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 按下与抬起位置相距过远时不当作点击
					if (!TouchUtil.isClick(downX, downY, upX, upY))
						return;
					rechargeActivity.requestChargeDetail(types.get(clickHolder.position).getType(), types.get(clickHolder.position).getName());
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;

		PaymentChannel charge = types.get(position);
		String imgurl = UrlUtils.getFileNameFromUrl(charge.getLargeImgUrl());
		if (!StringUtil.isEmptyString(imgurl)) {
			// The name taken from the URL is looked up as a drawable. A positive id uses the
			// bundled image; otherwise the image is fetched from the URL.
			int id = Global.getResourceId(imgurl, "drawable");
			if (id > 0) {
				holder.icon.setImageResource(id);
			} else {
				// Decoded once and reused for every cell that loads from a URL.
				if (defaultBitmap == null)
					defaultBitmap = BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.charge_type_default);
				BitmapLoader.getInstance().loadBitmap(charge.getLargeImgUrl(), holder.icon, defaultBitmap, new BitmapCallback() {
					@Override
					public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, BitmapSource bitmapSource) {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		} else {
			holder.icon.setImageResource(R.drawable.charge_type_default);
		}

		// INVISIBLE rather than GONE keeps the label's space, so cells keep the same layout.
		holder.donateText.setVisibility(charge.isHasDonate() ? View.VISIBLE : View.INVISIBLE);
		holder.nameText.setText(charge.getName());
		return convertView;
	}

	static class ViewHolder {
		public TextView donateText;

		public TextView nameText;

		public ImageView icon;

		public LinearLayout background;

		/**
		 * Row index this cell currently shows, read by its click listener.
		 */
		public int position;
	}
}
