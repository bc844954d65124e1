/*
 * Binds user summaries into selectable rows, each showing an avatar, an age-and-height line and a
 * check mark. The caller passes in a set of uids. Each row reads its check state from that set,
 * and clicks add to or remove from the same set object, so the caller sees every change. Avatars
 * are layered: a sex-based default or a loaded photo fills the background, and the shared clip
 * image is drawn on top.
 */
package com.netease.citydate.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.adapter.ItemListAdapter;
import com.netease.citydate.login.bean.UserBrief;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.ui.bitmap.BitmapFunc;

import java.util.HashSet;

public class DailyItemAdapter extends ItemListAdapter<UserBrief> {

	/**
	 * Shared clip image drawn over every avatar. Each constructor call decodes it again and
	 * replaces it, and loaded photos are scaled to its size.
	 */
	private static Bitmap defaultHead;
	private Context context2;
	private HashSet<Long> selectedUids;

	public DailyItemAdapter(Context context, HashSet<Long> selectedUids) {
		super(context);
		context2 = context;
		defaultHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_clip1_96);

		this.selectedUids = selectedUids;
	}

	/**
	 * Picks the placeholder avatar by sex code: "1" gives the lady image, "0" the man image, and
	 * empty or any other value the neutral one. Each call decodes a new bitmap.
	 */
	public Bitmap getDefaultAvatar(String sex) {
		if (TextUtils.isEmpty(sex)) {
			return BitmapFactory.decodeResource(context2.getResources(), R.drawable.nophoto_96);
		}
		if ("1".equalsIgnoreCase(sex)) {
			return BitmapFactory.decodeResource(context2.getResources(), R.drawable.nophoto_96_lady);
		} else if ("0".equalsIgnoreCase(sex)) {
			return BitmapFactory.decodeResource(context2.getResources(), R.drawable.nophoto_96_man);
		} else {
			return BitmapFactory.decodeResource(context2.getResources(), R.drawable.nophoto_96);
		}
	}

	@Override
	public View getView(final int position, View itemView, ViewGroup parent) {
		DailyViewHolder holder;
		final DailyViewHolder finalHolder;
		// A row is inflated only when there is no view to reuse. The holder stored as the tag
		// spares later findViewById lookups.
		if (itemView == null) {
			itemView = LayoutInflater.from(context2).inflate(R.layout.item_dialog_daily, null, false);
			holder = new DailyViewHolder();
			holder.headView = (ImageView) itemView.findViewById(R.id.headview);
			holder.layout = (RelativeLayout) itemView.findViewById(R.id.mRelativelayout);
			holder.checkBox = (ImageView) itemView.findViewById(R.id.checkbox);
			holder.infoText = (TextView) itemView.findViewById(R.id.info);
			itemView.setTag(holder);
		} else {
			holder = (DailyViewHolder) itemView.getTag();
		}
		final UserBrief user = getItem(position);
		if (user != null) {
			// Without a url no load starts, so the head image and background are reset here.
			if (TextUtils.isEmpty(user.getUrl())) {
				holder.headView.setBackgroundDrawable(new BitmapDrawable(getDefaultAvatar(user.getSex())));
				holder.headView.setImageBitmap(defaultHead);
			} else {
				// The sex-based avatar is passed as the loader's default image. The callback acts
				// only on a non-null bitmap.
				BitmapLoader.getInstance().loadBitmap(user.getUrl(), holder.headView, getDefaultAvatar(user.getSex()), new BitmapCallback() {
					@Override
					public void onBitmapLoaded(ImageView iv, Bitmap ret, BitmapSource src) {
						if (ret != null) {
							// the loaded photo fades in as background, the clip mask stays on top
							Bitmap bm = BitmapFunc.zoomBitmapFix(ret, defaultHead.getWidth(), defaultHead.getHeight());
							final TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(context2.getResources().getColor(android.R.color.transparent)), new BitmapDrawable(bm) });
							iv.setBackgroundDrawable(td);
							td.startTransition(700);
							iv.setImageBitmap(defaultHead);
						}
					}
				});
			}
			StringBuilder sb = new StringBuilder();
			// A height of 0 shows a fixed placeholder text instead of "0cm". For example, age 25
			// and height 170 give the age, its suffix and "170cm".
			sb.append(user.getAge()).append("岁 ").append(user.getHeight() != 0 ? user.getHeight() + "cm" : "保密");
			holder.infoText.setText(sb.toString());
			finalHolder = holder;
			// The listener is set again on each bind so it captures this row's position. The uid
			// is looked up at click time, not at bind time.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedUids.contains(getItem(position).getUid())) {
						// at least one entry stays selected
						if(selectedUids.size() <= 1){
							return;
						}else {
							selectedUids.remove(getItem(position).getUid());
							finalHolder.checkBox.setSelected(false);
						}
					} else {
						selectedUids.add(getItem(position).getUid());
						finalHolder.checkBox.setSelected(true);
					}
				}
			});
			// This is set on every bind because a reused row still carries the previous row's
			// check state.
			if (selectedUids.contains(user.getUid())) {
				holder.checkBox.setSelected(true);
			} else {
				holder.checkBox.setSelected(false);
			}
		}
		return itemView;
	}

	private static class DailyViewHolder {
		ImageView headView;
		RelativeLayout layout;
		ImageView checkBox;
		TextView infoText;
	}

}
