/*
 * Lists promoted apps, each row with an icon, a name, a digest and a button that either opens the
 * app or sends the user to its download url. At construction the adapter records the package names
 * of installed non-system apps. getView checks each app's identifier against that set to pick both
 * the button background and what a click does. Icons load through BitmapLoader and are drawn at
 * the default icon's size behind a cover overlay.
 */
package com.netease.citydate.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.bean.AppInfo;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapFunc;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.util.Global;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PromoteAppAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Bitmap defaultIcon;
	private Bitmap defaultCover;
	private List<AppInfo> apps;
	/**
	 * Filled once by the constructor, so apps installed or removed later show no change until a
	 * new adapter is built.
	 */
	private Set<String> installedPackages = new HashSet<String>();

	public PromoteAppAdapter(Context context, List<AppInfo> apps) {
		this.inflater = LayoutInflater.from(context);
		this.apps = apps;
		defaultIcon = BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.apk_96);
		defaultCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.apk_96_cover);
		loadInstalledPackages();
	}

	/**
	 * Keeps only packages without FLAG_SYSTEM, so a promoted app that is installed as a system app
	 * counts as not installed and shows the download button.
	 */
	private void loadInstalledPackages() {
		PackageManager pm = Global.home.getPackageManager();
		List<PackageInfo> pi = pm.getInstalledPackages(0);
		for (int i = 0; i < pi.size(); i++) {
			PackageInfo pak = pi.get(i);
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				installedPackages.add(pak.packageName);
			}
		}
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	/**
	 * Returns the position itself, not the AppInfo.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class PromoteAppViewHolder {
		private ImageView photo;
		private TextView appName;
		private TextView digest;
		private Button promoteButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PromoteAppViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.promote_app_item, null);
			holder = new PromoteAppViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.photoIv);
			holder.appName = (TextView) convertView.findViewById(R.id.appNameTv);
			holder.digest = (TextView) convertView.findViewById(R.id.appDigestTv);
			holder.promoteButton = (Button) convertView.findViewById(R.id.promoteAppBtn);
			convertView.setTag(holder);
		} else {
			holder = (PromoteAppViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind, so a recycled button acts for the row now shown.
		// Each listener captures its own position.
		holder.promoteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PromoteAppAdapter.this.installedPackages.contains(apps.get(position).getIdentifier())) {
					PackageManager packageManager = Global.home.getPackageManager();
					Intent it = new Intent();
					try {
						// getLaunchIntentForPackage returns null for a package with no launch
						// entry, and then the click starts nothing.
						it = packageManager.getLaunchIntentForPackage(apps.get(position).getIdentifier());
					} catch (Exception e) {
					}
					if (it != null) {
						Global.home.startActivity(it);
					}
				} else {
					// For an app that is not installed, the click opens its target url with
					// ACTION_VIEW.
					Uri uri = Uri.parse(apps.get(position).getTargeturl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					Global.home.startActivity(it);
				}

			}
		});

		AppInfo ai = apps.get(position);
		holder.appName.setText(ai.getAppname());
		holder.digest.setText(ai.getDigest());
		// The callback scales the fetched icon to the default icon's size, sets it as the
		// background, and puts the cover image on top as the foreground.
		BitmapLoader.getInstance().loadBitmap(ai.getIconurl(), holder.photo, defaultIcon, new BitmapCallback() {
			@Override
			public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, BitmapSource bfkey) {
				if (bitmap != null) {
					Bitmap zoomedBitmap = BitmapFunc.zoomBitmap(bitmap, defaultIcon.getWidth(), defaultIcon.getHeight());
					imageView.setBackgroundDrawable(new BitmapDrawable(zoomedBitmap));
					imageView.setImageBitmap(defaultCover);
				}
			}
		});
		// Uses the same installed check as the click handler, so the button background matches the
		// action a click takes.
		if (installedPackages.contains(ai.getIdentifier())) {
			holder.promoteButton.setBackgroundResource(R.drawable.apk_open_xml);
		} else {
			holder.promoteButton.setBackgroundResource(R.drawable.apk_down_xml);
		}
		return convertView;
	}

}
