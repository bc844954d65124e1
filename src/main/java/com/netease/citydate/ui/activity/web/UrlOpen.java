/*
 * Routes an incoming link. A view intent whose URI has type=userinfo (in any case) and a non-empty
 * uid query parameter starts UserInfo with that uid and a fromActivity marker of "UrlOpen". Any
 * other launch starts Splash when Global.home is null, and Home otherwise. In every case this
 * activity finishes right after starting the next one.
 */
package com.netease.citydate.ui.activity.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.activity.Splash;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

/**
 * 外链
 * 
 */
public class UrlOpen extends SwipeBackActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.url_open);
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				String type = uri.getQueryParameter("type");
				if ("userinfo".equalsIgnoreCase(type)) {
					String uid = uri.getQueryParameter("uid");
					if (!StringUtil.isEmptyString(uid)) {
						Intent intent2 = new Intent();
						intent2.setClass(this, UserInfo.class);
						Bundle bundle = new Bundle();
						bundle.putString("uid", uid);
						bundle.putString("fromActivity", "UrlOpen");
						intent2.putExtras(bundle);
						startActivity(intent2);
						finish();
						return;
					}
				}
			}
		}
		if (Global.home == null) {
			Intent intent2 = new Intent();
			intent2.setClass(this, Splash.class);
			startActivity(intent2);
		} else {
			Intent intent2 = new Intent();
			intent2.setClass(this, Home.class);
			startActivity(intent2);
		}
		finish();
	}
}
