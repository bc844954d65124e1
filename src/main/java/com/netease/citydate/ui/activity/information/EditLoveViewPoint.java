/*
 * Reads eight string lists from the launching intent and shows three of them as semicolon-joined
 * summaries, which the user edits in MultiChoiceActivity. Each row's tag is its index and is also
 * used as the request code, so onActivityResult can put the returned list into the matching slot
 * and redraw the summaries. On save, every list is converted to codes for the given sex and posted
 * in one request. onSuccess reacts only to a UPDATEUSERHOBBY reply keyed "userhobby": it toasts
 * the outcome, opens the personal center on success and finishes.
 */
package com.netease.citydate.ui.activity.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.emoji.ProfileOptionCatalog;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑爱情观：恋爱特长、爱情观、婚姻观。其余五类只随保存一并提交，与 EditMyFavor 相同。
 */
public class EditLoveViewPoint extends SwipeBackActivity {
	// 前三类在本页编辑，下标即 MultiChoiceActivity 的 requestCode
	private static final String[] CATEGORIES = { "speciality", "loveViewpoint", "marriageViewpoint",
			"personality", "hobby", "favorSport", "favorDish", "favorPlace" };
	/**
	 * ROW_IDS and TEXT_IDS must stay in the same order as the first three CATEGORIES, because one
	 * index addresses all three arrays.
	 */
	private static final int[] ROW_IDS = { R.id.specialityRL, R.id.loveViewpointRL, R.id.marriageViewpointRL };
	private static final int[] TEXT_IDS = { R.id.specialityTv, R.id.loveViewpointTv, R.id.marriageViewpointTv };

	private String sex;
	/**
	 * One list per category, at the same index as in CATEGORIES; a slot is null when the intent
	 * lacks that extra.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<String>[] lists = new ArrayList[CATEGORIES.length];

	private void initViews() {
		this.setTitleWithRightButton(this.getString(R.string.love_view_point),
				this.getString(R.string.save));
		findViewById(R.id.titlebar).setBackgroundResource(R.drawable.titlebar_bg_top);
		findViewById(R.id.titlebarRightBtn).setBackgroundResource(R.drawable.titlebar_next_text_top_xml);

		sex = getIntent().getStringExtra("sex");
		for (int i = 0; i < CATEGORIES.length; i++) {
			// getStringArrayListExtra returns null for a missing extra, which the later steps
			// tolerate.
			lists[i] = getIntent().getStringArrayListExtra(CATEGORIES[i]);
		}
		for (int i = 0; i < ROW_IDS.length; i++) {
			View row = findViewById(ROW_IDS[i]);
			row.setTag(i);
			row.setOnTouchListener(touchListener);
			row.setClickable(true);
		}
		refreshSummaryTexts();
	}

	private void refreshSummaryTexts() {
		for (int i = 0; i < TEXT_IDS.length; i++) {
			// A null list leaves that summary as the layout set it, instead of clearing it.
			if (lists[i] != null)
				((TextView) findViewById(TEXT_IDS[i])).setText(StringUtil.joinStrings(lists[i], ";"));
		}
	}

	/**
	 * 八类一并提交到 hobby 接口，每个代码以 类别[代码]=代码 发送；空的类别不发送。
	 */
	private void submitLoveViewPoint() {
		NetRequestBean requestBean = new NetRequestBean();
		requestBean.setUrl(ApiUrls.updateUserHobbyUrl);
		requestBean.setBizType(BizType.UPDATEUSERHOBBY);
		requestBean.setRequestHttpType(HttpMethod2.Post);
		for (int i = 0; i < CATEGORIES.length; i++) {
			List<String> codes = ProfileOptionCatalog.convertValuesToCodes(lists[i], CATEGORIES[i], sex);
			if (codes != null) {
				for (String code : codes) {
					// For example, category hobby with code 3 sends "hobby[3]=3"; the bracketed
					// key keeps each code distinct in the request's HashMap.
					requestBean.addParameter(CATEGORIES[i] + "[" + code + "]", code);
				}
			}
		}
		new NetConnector(EditLoveViewPoint.this, apiCallbackHandler, requestBean).execute();
	}

	@Override
	protected void onViewTapped(View v) {
		// Tags are set only in initViews, on the three rows, so this Integer cast always finds an
		// index from 0 to 2.
		int index = (Integer) v.getTag();
		Intent intent = new Intent();
		// 恋爱特长在 MultiChoiceActivity 中按性别区分选项
		intent.putExtra("tag", index == 0 ? "loveSpeciality" : CATEGORIES[index]);
		// This can pass null when the intent had no list for this category.
		intent.putStringArrayListExtra("list", lists[index]);
		intent.putExtra("sex", sex);
		intent.setClass(EditLoveViewPoint.this, MultiChoiceActivity.class);
		startActivityForResult(intent, index);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onSuccess(BizType bizType, Bundle bundle) {
		NetResponseBean bean = (NetResponseBean) bundle.getSerializable("netResponseBean");
		ApiResult apiResult = new Gson().fromJson(bean.getResponseString(), ApiResult.class);
		// When handleErrorResult returns true, the page goes to login and the result is not
		// handled further.
		if (handleErrorResult(apiResult)) {
			redirectToLogin();
			return;
		}
		// Replies with another biz type or key are ignored, and the page stays open.
		if (bizType == BizType.UPDATEUSERHOBBY && "userhobby".equalsIgnoreCase(apiResult.getKey())) {
			if ("0".equalsIgnoreCase(apiResult.getValue())) {
				Global.showToast("更新爱情观成功！");
				Global.home.openPersonalCenter();
			} else {
				Global.showToast("更新爱情观失败！");
			}
			finishWithAnimation();
		}
	}

	@Override
	protected void onRightButtonClick() {
		submitLoveViewPoint();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_love_view_point);
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 取消或其他结果保留原选择
		if (resultCode != Activity.RESULT_OK || data == null || requestCode >= ROW_IDS.length) {
			// Request codes outside the three rows are also ignored, so only slots this page edits
			// can be replaced.
			return;
		}
		// The returned list replaces the old one entirely and is null if the result carries no
		// newList.
		lists[requestCode] = data.getStringArrayListExtra("newList");
		refreshSummaryTexts();
	}
}
