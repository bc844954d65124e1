/*
 * Lists recharge price tiers with single selection. setPrices replaces the list and builds a fresh
 * boolean array of the same length, all unchecked. selectOnly marks one index and clears the rest.
 * getView reads those flags to draw the checked row with the selected icon and tinted background.
 * It also fills in the amount, the bonus or description text, the hot badge and the money.
 */
package com.netease.citydate.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.bean.PriceItem;
import com.netease.citydate.util.Global;

import java.util.List;

/**
 * 充值界面充值档次选择列表数据适配器
 */
public class ChargeGoldPriceAdapter extends BaseAdapter {
	/**
	 * Same length as prices, or null when prices is null; getView indexes it by position.
	 */
	private boolean[] checked;
	private LayoutInflater inflater;
	private List<PriceItem> prices;

	public ChargeGoldPriceAdapter(Context context) {
		this(context, null);
	}

	public ChargeGoldPriceAdapter(Context context, List<PriceItem> prices) {
		this.inflater = LayoutInflater.from(context);
		setPrices(prices);
	}

	/**
	 * Does nothing when no list is set or the position is out of range, so an invalid index keeps
	 * the previous selection. It does not call notifyDataSetChanged, so the caller refreshes the
	 * list to redraw.
	 */
	public void selectOnly(int position) {
		if (checked == null)
			return;
		if (position < 0 || position >= checked.length)
			return;
		for (int i = 0; i < checked.length; i++) {
			if (i != position)
				checked[i] = false;
			else
				checked[i] = true;
		}
	}

	public void setPrices(List<PriceItem> prices) {
		this.prices = prices;
		// Every new list starts with nothing checked.
		this.checked = prices == null ? null : new boolean[prices.size()];
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return prices == null ? 0 : prices.size();
	}

	@Override
	public Object getItem(int position) {
		return prices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.charge_goldprice_list_item, null);
			holder = new ViewHolder();
			holder.checkBox = (ImageView) convertView.findViewById(R.id.checkboxIv);
			holder.goldTv = (TextView) convertView.findViewById(R.id.goldTv);
			holder.donateTv = (TextView) convertView.findViewById(R.id.donateTv);
			holder.hotTv = (TextView) convertView.findViewById(R.id.hotTv);
			holder.priceTv = (TextView) convertView.findViewById(R.id.priceTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PriceItem price = prices.get(position);
		boolean checked = this.checked[position];
		if (checked) {
			holder.checkBox.setBackgroundResource(R.drawable.pay_selected);
			convertView.setBackgroundColor(Global.getResources().getColor(R.color.cherrypink_alpha));
		} else {
			holder.checkBox.setBackgroundResource(R.drawable.pay_selected_nol);
			convertView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}
		Typeface tf = Typeface.createFromAsset(Global.getResources().getAssets(), "fonts/roboto_regular.ttf");
		holder.goldTv.setText(price.getAmount() + "");
		holder.goldTv.setTypeface(tf);
		// Without a description, the bonus shows in gray: donate 50 gives "(含50赠币)" and donate 0
		// gives empty text. With a description, that text shows in parentheses in the cherrypink
		// color instead.
		if (TextUtils.isEmpty(price.getPriceDesc())) {
			holder.donateTv.setTextColor(Global.getResources().getColor(R.color.textview_text_gray_color));
			holder.donateTv.setText(price.getDonate() == 0 ? "" : ("(含" + price.getDonate() + "赠币)"));
		} else {
			holder.donateTv.setTextColor(Global.getResources().getColor(R.color.cherrypink));
			holder.donateTv.setText("(" + price.getPriceDesc() + ")");
		}

		holder.hotTv.setVisibility(price.isHot() ? View.VISIBLE : View.INVISIBLE);
		holder.priceTv.setText("\uFFE5" + price.getMoney());
		return convertView;
	}

	static class ViewHolder {
		public ImageView checkBox;

		public TextView donateTv;

		public TextView hotTv;

		public TextView priceTv;

		public TextView goldTv;

	}
}
