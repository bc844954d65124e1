/*
 * Binds MoodInfo rows, each with a header photo, a nickname with a membership badge, an
 * age/height/occupation line, a district, a horizontal photo strip, mood text, and leave-word and
 * favor buttons. The three click listeners are created once per adapter and shared by all rows.
 * Each reads the row position stored in the clicked view's tag and forwards it to the
 * RecommendActionListener, which must be set through setActionListener first. setSexPlaceholder
 * must run before the first getView, because binding uses the static placeholder bitmap, its
 * resource id and the clip overlay, all shared by every instance.
 */
package com.netease.citydate.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.bean.MoodInfo;
import com.netease.citydate.ui.activity.album.Album;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapFunc;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.ui.view.home.HomeHorizontalListView;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendListAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private RecommendActionListener actionListener;

	private Context context;

	private List<MoodInfo> items;

	private static Bitmap placeholderBitmap;

	private static Bitmap clipBitmap;

	private static int placeholderRes;

	public RecommendListAdapter(Context context, List<MoodInfo> moodInfos) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = moodInfos;
	}

	public void setActionListener(RecommendActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Receives row actions. Positions index the items list as it stands when the tap happens.
	 */
	public interface RecommendActionListener {
		void onItemClick(int position);

		void onLeaveWordClick(MoodInfo moodInfo);

		void onFavorClick(long uid, int position);
	}

	/**
	 * Maps "1" to the lady placeholder, "0" to the man placeholder, and any other value, including
	 * null, to the neutral one. The decoded bitmap sets the target size for loaded photos, and the
	 * resource id serves as the photo background while loading.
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

	public void setItems(List<MoodInfo> items) {
		this.items = items;
	}

	/**
	 * Hides the view on empty text. A recycled row shows it again whenever a later bind passes
	 * non-empty text.
	 */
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
		RecommendViewHolder holder;
		// Click listeners are attached only when a row is first inflated. This works because they
		// read the position from tags that are reset on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommend_list_item, null);
			holder = new RecommendViewHolder();
			holder.background = (RelativeLayout) convertView.findViewById(R.id.bg);
			holder.photo = (ImageView) convertView.findViewById(R.id.photoIV);
			holder.nick = (TextView) convertView.findViewById(R.id.nickTV);
			holder.information = (TextView) convertView.findViewById(R.id.informationTV);
			holder.district = (TextView) convertView.findViewById(R.id.districtTV);
			holder.photoList = (HomeHorizontalListView) convertView.findViewById(R.id.listview);
			holder.mood = (TextView) convertView.findViewById(R.id.moodTV);
			holder.footer = (RelativeLayout) convertView.findViewById(R.id.footRL);
			holder.leaveWordButton = (Button) convertView.findViewById(R.id.leavewordBtn);
			holder.favorButton = (Button) convertView.findViewById(R.id.favorBtn);
			holder.background.setOnClickListener(bgClickListener);
			holder.leaveWordButton.setOnClickListener(leaveWordClickListener);
			holder.favorButton.setOnClickListener(favorClickListener);
			convertView.setTag(holder);
		} else {
			holder = (RecommendViewHolder) convertView.getTag();
		}

		final MoodInfo mood = items.get(position);

		// Replaced on every bind because it captures this row's mood. The inner position is the
		// tapped photo's index in the strip, and it is passed with the full-size URLs so Album
		// opens at that photo.
		holder.photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(context, Album.class);
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("images", new ArrayList<String>(mood.getFullurls()));
				context.startActivity(intent);
			}
		});

		holder.background.setTag(position);
		setTextOrHide(mood.getNick(), holder.nick);
		// The membership strings choose the right-hand badge. The else branch clears it so a
		// recycled row does not keep a previous badge.
		if ("金钻会员".equalsIgnoreCase(mood.getIndenty())) {
			holder.nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gloden, 0);
		} else if ("包月会员".equalsIgnoreCase(mood.getIndenty())) {
			holder.nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.monthly, 0);
		} else {
			holder.nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		String information = mood.getAge() + "岁/" + mood.getHeight() + "cm/" + mood.getOccupation();
		setTextOrHide(information, holder.information);
		// Falls back to the city when the district is empty.
		String district = "";
		if (!StringUtil.isEmptyString(mood.getDistrict())) {
			district = mood.getDistrict();
		} else {
			district = mood.getCity();
		}
		setTextOrHide(district, holder.district);

		// The placeholder is the background, with clipBitmap drawn over it. When the photo loads,
		// the callback sizes it to the placeholder's width and height, makes it the background and
		// applies the clip overlay on top again.
		holder.photo.setBackgroundResource(placeholderRes);
		holder.photo.setImageBitmap(clipBitmap);

		BitmapLoader.getInstance().loadBitmap(mood.getUrl(), holder.photo, placeholderBitmap, new BitmapCallback() {
			@Override
			public void onBitmapLoaded(ImageView view, Bitmap bitmap, BitmapSource source) {
				if (bitmap != null) {
					Bitmap fixed = BitmapFunc.zoomBitmapFix(bitmap, placeholderBitmap.getWidth(), placeholderBitmap.getHeight());
					view.setBackgroundDrawable(new BitmapDrawable(fixed));
					view.setImageBitmap(clipBitmap);
				}
			}
		});

		// leaveWordClickListener reads this tag to look up the MoodInfo.
		holder.leaveWordButton.setTag(position);

		// a tag of -1 marks that a favor was already sent
		if(mood.getMylike() == 0){
			holder.favorButton.setBackgroundResource(R.drawable.btn_love);
			holder.favorButton.setTag(position);
		}else{
			holder.favorButton.setBackgroundResource(R.drawable.btn_love_send);
			holder.favorButton.setTag(-1);
		}
		
		// A new AlbumGridAdapter is built on every bind. Its loadPlaceholder call swaps the static
		// placeholder shared by all AlbumGridAdapter instances to the one matching this row's sex
		// value.
		if (mood.getLiturls() != null) {
			AlbumGridAdapter albumGridAdapter = new AlbumGridAdapter(context, mood.getLiturls());
			albumGridAdapter.loadPlaceholder(mood.getSex());
			holder.photoList.setAdapter(albumGridAdapter);
			holder.photoList.setVisibility(View.VISIBLE);
		} else {
			holder.photoList.setVisibility(View.GONE);
		}

		String todaymood = mood.getTodaymood();
		if (!StringUtil.isEmptyString(todaymood)) {
			holder.mood.setText(todaymood);
			holder.mood.setVisibility(View.VISIBLE);
		} else {
			// Clearing the text as well as hiding it keeps a recycled row from holding the
			// previous mood.
			holder.mood.setText("");
			holder.mood.setVisibility(View.GONE);
		}

		return convertView;
	}

	private View.OnClickListener bgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Forwards the position stored on the row background during the latest bind.
			int position = (Integer) view.getTag();
			actionListener.onItemClick(position);
		}
	};

	private View.OnClickListener leaveWordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			// The range check skips a stored position that lies past the end of a list replaced
			// through setItems.
			if (position < items.size()) {
				actionListener.onLeaveWordClick(items.get(position));
			}
		}
	};

	private View.OnClickListener favorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A tag of -1 shows a toast instead of calling the listener; any other position is
			// checked against the list size before forwarding the uid.
			int position = (Integer) view.getTag();
			if(position < 0){
				Global.showToast("您已经发送过好感");
			}else{
				if (position < items.size()) {
					actionListener.onFavorClick(items.get(position).getUid(), position);
				}
			}
			
		}
	};

	static class RecommendViewHolder {
		public RelativeLayout background;
		public ImageView photo;
		public TextView nick;
		public TextView information;
		public TextView district;
		public HomeHorizontalListView photoList;
		public TextView mood;
		public RelativeLayout footer;
		public Button leaveWordButton;
		public Button favorButton;
	}
}
