/*
 * Shows another member's profile and photo strip, and lets the viewer like them or open a chat
 * with them. onCreate reads uid and wires the buttons. It then either parses a profile JSON passed
 * in the intent or requests the profile from the server; both routes end in showUserInfo, which
 * stores the parsed profile in user. The profile and like requests share apiCallbackHandler, and
 * onSuccess tells their replies apart by BizType. The album and leave-message clicks read user, so
 * they need a loaded profile.
 */
package com.netease.citydate.ui.activity.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.bean.UserProfile2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.Splash;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.activity.album.Album;
import com.netease.citydate.ui.activity.leavemessage.LeaveMessage;
import com.netease.citydate.ui.adapter.AlbumGridAdapter;
import com.netease.citydate.ui.view.home.HomeHorizontalListView;
import com.netease.citydate.util.Global;

import java.util.ArrayList;

/**
 * 查看会员资料：资料、相册，可以喜欢、留言。extras：uid，可带 userInfoBean（已取得的资料 JSON）、
 * from（"LeaveMessage" 时留言即返回聊天）、fromActivity（"UrlOpen" 时返回进入应用）、mylike。
 */
public class UserInfo extends SwipeBackActivity {
	/**
	 * Member id from the "uid" extra; it is sent as "id" when liking, as "uid" when fetching the
	 * profile, and parsed to a long for the chat page.
	 */
	private String uid;
	/**
	 * Parsed profile; null until the first reply or passed JSON is parsed, and its mylike is set
	 * to 1 after a successful like.
	 */
	private UserProfile2 user;
	private Button favorBtn;

	private void initViews() {
		showTitle("");
		favorBtn = (Button) findViewById(R.id.favorBtn);
		favorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The like reply comes back through onSuccess under BizType.LIKEUSER.
				NetRequestBean bean = new NetRequestBean();
				bean.setUrl(ApiUrls.likeUserUrl);
				bean.setBizType(BizType.LIKEUSER);
				bean.addParameter("id", uid);
				new NetConnector(UserInfo.this, apiCallbackHandler, bean).execute();
			}
		});
		findViewById(R.id.leavewordBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLeaveMessage();
			}
		});
		((HomeHorizontalListView) findViewById(R.id.listview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The album opens at the tapped thumbnail with the full-size URLs and photo ids,
				// copied into ArrayLists because the intent's list extras take that type.
				Intent intent = new Intent(UserInfo.this, Album.class);
				intent.putExtra("uid", uid);
				intent.putStringArrayListExtra("images", new ArrayList<String>(user.getFullurls()));
				intent.putIntegerArrayListExtra("pids", new ArrayList<Integer>(user.getPids()));
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	private void openLeaveMessage() {
		// 从聊天页打开的资料，留言即回到该聊天
		if ("LeaveMessage".equalsIgnoreCase(getIntent().getStringExtra("from"))) {
			finishWithAnimation();
			return;
		}
		// Without a loaded profile there is no nick, sex or avatar to pass, so the tap does
		// nothing.
		if (user == null) {
			return;
		}
		Intent intent = new Intent(this, LeaveMessage.class);
		intent.putExtra("myid", PreferenceData.getLong("LOGIN_UID"));
		// Long.parseLong throws NumberFormatException if uid is not numeric.
		intent.putExtra("opponentid", Long.parseLong(uid));
		intent.putExtra("nick", user.getNick());
		intent.putExtra("sex", user.getSex());
		intent.putExtra("url", user.getUrl());
		intent.putExtra("from", "UserInfo");
		startActivity(intent);
		// The chat slides in from the bottom while this page stays still underneath.
		overridePendingTransition(R.anim.in_from_bottom, R.anim.stay_still);
	}

	private void requestUserInfo() {
		NetRequestBean bean = new NetRequestBean();
		bean.setUrl(ApiUrls.userInfoUrl);
		bean.setBizType(BizType.APPUSERINFO);
		bean.addParameter("uid", uid);
		new NetConnector(this, apiCallbackHandler, bean).execute();
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private void showUserInfo(String response) {
		// user is assigned before the checks below, so an error or not-found reply also ends up in
		// the field.
		user = new Gson().fromJson(response, UserProfile2.class);
		// handleErrorResult returning true sends the user to log in instead of showing anything.
		if (handleErrorResult(user)) {
			redirectToLogin();
			return;
		}
		// Only value "0" is a usable profile; "-3" means the member closed their profile, and any
		// other value reads as not found; both toast and close the page.
		if (!"0".equalsIgnoreCase(user.getValue())) {
			Global.showToast("-3".equalsIgnoreCase(user.getValue()) ? "很抱歉，该用户已经关闭资料。" : "很抱歉，没有找到这位用户。");
			finishWithAnimation();
			return;
		}
		titleText.setText(user.getNick());
		// Fields are joined with Chinese commas in a fixed order; string concatenation prints a
		// null field as "null".
		setText(R.id.userCenterBasicTv, user.getSex() + "，" + user.getAge() + "岁，" + user.getProvince() + user.getCity()
				+ "，" + user.getStature() + "CM，" + user.getDegree() + "，" + user.getIndustry() + "，" + user.getIncome()
				+ "，" + user.getMarriage() + "，" + user.getAim());
		setText(R.id.userCenterIntroTv, user.getIntro());
		setText(R.id.userCenterConditionTv, "希望你是" + user.getEmbracerProvince() + user.getEmbracerCity()
				+ user.getEmbracerAgeBegin() + "岁-" + user.getEmbracerAgeEnd() + "岁的" + user.getEmbracerMarriage()
				+ user.getEmbracerSex() + "性。");
		setText(R.id.userCenterDetailTv, user.getArea() + "，" + user.getFolk() + "，" + user.getZodiac() + "，"
				+ user.getBloodType() + "，" + user.getSmoke() + "吸烟，" + user.getDrink() + "，" + user.getSchool());
		// A "mylike" extra from the caller overrides the profile's own flag; the button stays
		// enabled unless the chosen value is 1.
		favorBtn.setEnabled(getIntent().getIntExtra("mylike", user.getMylike()) != 1);

		// The strip shows the thumbnail URLs, with a placeholder picked by the member's sex.
		AlbumGridAdapter adapter = new AlbumGridAdapter(this, user.getLiturls());
		adapter.loadPlaceholder(user.getSex());
		((HomeHorizontalListView) findViewById(R.id.listview)).setAdapter(adapter);
	}

	@Override
	public void onSuccess(BizType bizType, Bundle data) {
		// Both request types deliver their raw text inside the serialized NetResponseBean.
		String response = ((NetResponseBean) data.getSerializable("netResponseBean")).getResponseString();
		if (bizType == BizType.APPUSERINFO) {
			showUserInfo(response);
		} else if (bizType == BizType.LIKEUSER) {
			ApiResult result = new Gson().fromJson(response, ApiResult.class);
			if (handleErrorResult(result)) {
				redirectToLogin();
			} else if ("addfriend".equalsIgnoreCase(result.getKey()) && "0".equalsIgnoreCase(result.getValue())) {
				if (user != null) {
					// Keeping the cached profile in step keeps its mylike flag at 1 after the
					// like.
					user.setMylike(1);
				}
				favorBtn.setEnabled(false);
				Global.showToast("已喜欢TA");
			}
		}
	}

	@Override
	protected void finishWithAnimation() {
		// 由外部链接打开且应用未运行时，返回进入应用
		if ("UrlOpen".equalsIgnoreCase(getIntent().getStringExtra("fromActivity")) && Global.home == null) {
			startActivity(new Intent(this, Splash.class));
		}
		// When Splash was started above, it runs alongside this finish, so closing the page leads
		// into the app.
		super.finishWithAnimation();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		uid = getIntent().getStringExtra("uid");
		initViews();
		// Passed JSON goes through the same showUserInfo path as a server reply and saves the
		// network request.
		String userInfoBean = getIntent().getStringExtra("userInfoBean");
		if (userInfoBean != null) {
			showUserInfo(userInfoBean);
		} else {
			requestUserInfo();
		}
	}
}
