package com.netease.citydate.ui.view.home.middle.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.web.FunctionalWebPage;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.view.home.HomeBaseView;

import java.util.Calendar;

/**
 *	关于
 */
@SuppressLint("ViewConstructor")
public class AboutHomeView extends HomeBaseView {

	/**
	 * These view references are assigned only in initView and are not reassigned later.
	 */
	private Button functionButton;
	private TextView versionText;
	private RelativeLayout helpCenterLayout;
	private RelativeLayout userAgreementLayout;

	public AboutHomeView(final Home home) {
		super(home);

		// initView uses getContext() for assets and strings, so it runs after the base constructor
		// has set up the view.
		initView(home);

	}

	private void initView(final Home home) {
		LayoutInflater inflater = LayoutInflater.from(home);
		// Because the parent is null, the layout params of the layout's root are not applied when
		// the view is passed to addView below.
		View aboutView = inflater.inflate(R.layout.home_about, null);
		functionButton = (Button)aboutView.findViewById(R.id.functionBtn);
		functionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click is dropped unless TouchUtil accepts the last touch-down and touch-up
				// coordinates recorded on home. Every listener in this view runs the same check
				// first.
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) return;
				home.showFunctionList();
			}
		});


		helpCenterLayout = (RelativeLayout)aboutView.findViewById(R.id.helpCenterRL);
		helpCenterLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击帮助中心，跳转到帮助中心页
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) return;
				Intent intent = new Intent();
				intent.setClass(home, FunctionalWebPage.class);
				// The page address goes in the "url" extra of the intent that starts
				// FunctionalWebPage.
				intent.putExtra("url", "http://dating.example/special/androidhelpcenter.html");
				home.startActivity(intent);
				// The slide animation is set right after startActivity so that it applies to this
				// transition.
				home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		userAgreementLayout = (RelativeLayout)aboutView.findViewById(R.id.userAgreementRL);
		userAgreementLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击使用协议，跳转到使用协议页
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) return;
				Intent intent = new Intent();
				intent.setClass(home, FunctionalWebPage.class);
				intent.putExtra("url", "http://dating.example/special/appservicepolicy.html");
				home.startActivity(intent);
				home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			}
		});

		versionText = (TextView)aboutView.findViewById(R.id.versionTv);
		// With the value from getVersionStr this reads "version v1.5.22 build 1522".
		String versionInfo = "version " +getVersionStr();
		versionText.setText(versionInfo);

		TextView allRightsReservedText = (TextView) aboutView.findViewById(R.id.allRightsReservedTv);
		// The font is loaded from the app's assets each time this view is built.
		Typeface roman = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTStd-Roman.otf");
		allRightsReservedText.setTypeface(roman);
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		allRightsReservedText.setText(getContext().getString(R.string.copyright, currentYear));

		addView(aboutView);
	}

	// 获取版本号描述
	private String getVersionStr() {
		// This is a fixed string and is not read from the installed package.
		return "v1.5.22 build 1522";
	}

}
