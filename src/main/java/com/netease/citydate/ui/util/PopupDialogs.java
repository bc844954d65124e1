/*
 * Builds custom-styled popup dialogs and wraps show and dismiss calls. The register popup shows a
 * random line from a text list, lets the user draw another, and returns the shown line on confirm.
 * The daily popup pages a user list nine at a time in a three-column grid with page dots, starts
 * with every user selected, and returns the selected uids as a comma-separated string. Both popups
 * report through PopupCallback: onClose for the close icon, and onConfirm with the result. Both
 * builders return null for a null or empty list, and showSafely skips a null dialog.
 */
package com.netease.citydate.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.bean.UserBrief;
import com.netease.citydate.ui.adapter.DailyItemAdapter;
import com.netease.citydate.util.Global;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class PopupDialogs {

	/**
	 * A tap anywhere on the content dismisses it, and back also closes it. A tap outside does not.
	 */
	public static Dialog createCloseDailyDialog(Context context) {
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_close_daily_popup, null, false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static Dialog createRegisterDialog(Context context, final List<String> texts, String confirmText,
			final PopupCallback callback) {
		if (texts == null || texts.size() == 0) {
			return null;
		}
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_register_pop, null, false);
		((ImageView) view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.onClose();
			}
		});
		final TextView contentText = (TextView) view.findViewById(R.id.content);
		TextView changeText = (TextView) view.findViewById(R.id.change);
		// The index falls in 0..size-1. The change link draws again independently, so it can land
		// on the same line.
		contentText.setText(texts.get(new Random().nextInt(texts.size())));
		changeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// show another random text
		changeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = new Random().nextInt(texts.size());
				contentText.setText(texts.get(index));
			}
		});
		TextView confirmButton = (TextView) view.findViewById(R.id.confirm);
		confirmButton.setText(confirmText);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the line currently on screen, which may differ from the one first shown.
				callback.onConfirm(contentText.getText().toString());
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		// Closing with back dismisses the dialog without calling onClose; only the close icon
		// reports a close.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Any exception from show is swallowed, so a failed show goes unreported.
	 */
	public static void showSafely(Dialog dialog) {
		if (dialog != null) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
	}

	public static Dialog createDailyDialog(Context context, List<UserBrief> users, String confirmText,
			final PopupCallback callback) {
		if (users == null || users.size() == 0) {
			return null;
		}
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_daily_pop, null, false);
		((ImageView) view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.onClose();
			}
		});
		// Filled by the loop below with one dot per page in page order, so onPageSelected can
		// index it by position.
		final List<ImageView> dots = new ArrayList<>();
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
		final UserPagerAdapter adapter = new UserPagerAdapter(users, context);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (ImageView dot : dots) {
					dot.setImageResource(R.drawable.circle_shape);
				}
				dots.get(position).setImageResource(R.drawable.circle_red_shape);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		LinearLayout dotLayout = (LinearLayout) view.findViewById(R.id.dotLL);
		for (int i = 0; i < adapter.getCount(); i++) {
			View dotView = LayoutInflater.from(context).inflate(R.layout.dialog_daily_pup_dot, null, false);
			ImageView dot = (ImageView) dotView.findViewById(R.id.circle);
			// Only the first dot is marked red at the start, because the pager opens on page 0.
			if (i == 0) {
				dot.setImageResource(R.drawable.circle_red_shape);
			}
			dotLayout.addView(dotView);
			dots.add(dot);
		}
		TextView confirmButton = (TextView) view.findViewById(R.id.confirm);
		confirmButton.setText(confirmText);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selected uids joined by commas
				String uids = "";
				// Joins the selected uids with commas in HashSet iteration order, not list order.
				// With nothing selected, the toast shows and the dialog stays open.
				if (adapter.selectedUids != null && adapter.selectedUids.size() != 0) {
					StringBuffer buffer = new StringBuffer();
					for (Long uid : adapter.selectedUids) {
						if (buffer.length() > 0) {
							buffer.append(",");
						}
						buffer.append(uid);
					}
					uids = buffer.toString();
				}
				if (TextUtils.isEmpty(uids)) {
					Global.showToast(R.string.please_choose_user);
					return;
				}
				dialog.dismiss();
				callback.onConfirm(uids);
			}
		});
		dialog.setContentView(view);
		// Back cannot close this dialog; the user must use the close icon or confirm a non-empty
		// selection.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static void dismissSafely(Dialog dialog) {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Splits users into pages of nine and holds the set of selected uids. The same set is handed
	 * to each page's grid adapter, so all pages share one selection.
	 */
	public static class UserPagerAdapter extends PagerAdapter {
		List<UserBrief> users;
		Context context;
		List<List<UserBrief>> pages;
		public HashSet<Long> selectedUids;

		public UserPagerAdapter(List<UserBrief> users, Context context) {
			this.users = users;
			this.context = context;
			pages = new ArrayList<>();
			for (int i = 0; i < getCount(); i++) {
				pages.add(new ArrayList<UserBrief>());
			}
			// all users start out selected
			selectedUids = new HashSet<>();
			// Duplicate uids in users collapse into one entry in the set.
			for (int i = 0; i < users.size(); i++) {
				selectedUids.add(users.get(i).getUid());
			}
		}

		// nine users per page
		@Override
		public int getCount() {
			if (users == null) {
				return 0;
			}
			// Rounds up: 18 users give 2 pages, 19 give 3, and an empty list gives 0.
			if (users.size() % 9 == 0) {
				return users.size() / 9;
			}
			return users.size() / 9 + 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page is filled only the first time it is built, with users from position*9 to
			// position*9+8, capped at the list end. For example, with 13 users page 1 holds
			// indices 9 to 12. Later builds reuse that cached list.
			if (pages.get(position).size() == 0) {
				int size = users.size();
				for (int i = position * 9; i < size && i < (position + 1) * 9; i++) {
					pages.get(position).add(users.get(i));
				}
			}
			View view = LayoutInflater.from(context).inflate(R.layout.item_viewpager, null, false);
			GridView gridView = (GridView) view.findViewById(R.id.gridview);
			gridView.setNumColumns(3);
			DailyItemAdapter gridAdapter = new DailyItemAdapter(context, selectedUids);
			gridView.setAdapter(gridAdapter);
			gridAdapter.replaceItems(pages.get(position));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view added in instantiateItem, while the page's cached user list stays.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so an identity comparison
			// matches them.
			return view == object;
		}
	}

	/**
	 * onClose is called only from the close icon; onConfirm receives the chosen text or the uid
	 * string.
	 */
	public interface PopupCallback {
		void onClose();

		void onConfirm(String result);
	}
}
