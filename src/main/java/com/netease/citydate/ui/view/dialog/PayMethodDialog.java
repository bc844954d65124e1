/*
 * Shows a full-width dialog at the bottom of the screen that lists payment channels and checks one
 * of them. The constructor stores the list and the starting index and builds the dialog right
 * away, so show() can be called as soon as the object exists. Tapping a row moves the check mark,
 * passes that channel to the listener if one is set, and closes the dialog. The adapter keeps one
 * flag per row. It picks each row's icon from a bundled drawable named after the image URL's file
 * name, or loads the URL when no such drawable exists.
 */
package com.netease.citydate.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.bean.PaymentChannel;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.UrlUtils;

import java.util.List;

public class PayMethodDialog {

	private Context context;
	private List<PaymentChannel> items;
	private int selectedIndex;
	private Dialog dialog;
	private OnPayMethodSelectedListener listener;

	private void setupDialog() {
		dialog = new Dialog(context, R.style.CustomDialog);
		Window window = dialog.getWindow();
		if (window != null)
			window.setWindowAnimations(R.style.dialog_bottom_animation);

		dialog.setContentView(R.layout.pay_method_dialog);

		ListView listview = (ListView) dialog.findViewById(R.id.listview);

		// The adapter shares the same list instance, so row positions and items.get(i) in the
		// click handler refer to the same entries.
		payMethodAdapter = new PayMethodAdapter(context, items);
		// If the index is out of range, setSelectedPosition ignores it and no row starts checked.
		// For example, an index of -1 with three channels leaves all three unchecked.
		payMethodAdapter.setSelectedPosition(selectedIndex);
		listview.setAdapter(payMethodAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				payMethodAdapter.setSelectedPosition(i);
				payMethodAdapter.notifyDataSetChanged();
				// The listener is read when the click happens, not when the dialog is built. This
				// means setListener works whether it is called before or after show().
				if (listener != null)
					listener.onSelected(items.get(i));

				dialog.dismiss();
			}
		});
	}

	public PayMethodDialog setListener(OnPayMethodSelectedListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * This null initializer runs before the constructor body, so it does not erase the adapter
	 * that setupDialog assigns.
	 */
	private PayMethodAdapter payMethodAdapter = null;

	public void show() {
		// The window attributes are changed after the dialog is shown. MATCH_PARENT width together
		// with BOTTOM gravity makes the dialog a full-width panel along the bottom edge.
		dialog.show();
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);
		}
	}

	public interface OnPayMethodSelectedListener {
		void onSelected(PaymentChannel channel);
	}

	public PayMethodDialog(Context context, List<PaymentChannel> items, int index) {
		this.context = context;
		this.items = items;
		selectedIndex = index;
		setupDialog();
	}

	public static class PayMethodAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<PaymentChannel> items;
		private boolean[] selected;
		private Bitmap defaultBitmap;

		public PayMethodAdapter(Context context, List<PaymentChannel> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
			// There is one flag per row, and all are false until setSelectedPosition marks one.
			selected = new boolean[items.size()];
		}

		/**
		 * All other flags are cleared, so at most one row is checked at a time. An out-of-range
		 * position returns early and keeps the previous choice.
		 */
		public void setSelectedPosition(int position) {
			if (position < 0 || position >= selected.length)
				return;

			for (int i = 0; i < selected.length; i++) {
				if (i != position)
					selected[i] = false;
				else
					selected[i] = true;
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position doubles as its id.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			PayMethodAdapter.PayMethodViewHolder viewHolder;

			// Recycled row views keep their holder in the tag, so findViewById runs only when a
			// row is first inflated.
			if (view == null) {
				view = inflater.inflate(R.layout.pay_method_item, null);
				viewHolder = new PayMethodAdapter.PayMethodViewHolder();
				viewHolder.checkBox = (ImageView) view.findViewById(R.id.checkboxIv);
				viewHolder.payIcon = (ImageView) view.findViewById(R.id.iv_pay_icon);
				viewHolder.payName = (TextView) view.findViewById(R.id.tv_pay_method);

				view.setTag(viewHolder);
			} else {
				viewHolder = (PayMethodAdapter.PayMethodViewHolder) view.getTag();
			}

			PaymentChannel chargeType = items.get(i);
			if (selected[i]) {
				viewHolder.checkBox.setBackgroundResource(R.drawable.pay_selected);
			} else {
				viewHolder.checkBox.setBackgroundResource(R.drawable.pay_selected_nol);
			}

			// Only the file-name part of the URL is used as a drawable name. When the URL is
			// missing or that name is empty, the else branch shows the default icon.
			String largeImgUrl = chargeType.getLargeImgUrl() != null ? UrlUtils.getFileNameFromUrl(chargeType.getLargeImgUrl()) : null;
			if (!StringUtil.isEmptyString(largeImgUrl)) {
				int resourceId = Global.getResourceId(largeImgUrl, "drawable");
				// A positive id means a drawable with that name is bundled, so no network load is
				// needed.
				if (resourceId > 0) {
					viewHolder.payIcon.setImageResource(resourceId);
				} else {
					// The fallback bitmap is decoded once, on the first row that needs it, and
					// then reused for all later rows of this adapter.
					if (defaultBitmap == null)
						defaultBitmap = BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.charge_type_default);
					BitmapLoader.getInstance().loadBitmap(chargeType.getLargeImgUrl(), viewHolder.payIcon, defaultBitmap, new BitmapCallback() {
						@Override
						public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, BitmapSource from) {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			} else {
				viewHolder.payIcon.setImageResource(R.drawable.charge_type_default);
			}

			viewHolder.payName.setText(chargeType.getName());
			return view;
		}

		static class PayMethodViewHolder {
			public ImageView checkBox;
			public ImageView payIcon;
			public TextView payName;
		}
	}
}
