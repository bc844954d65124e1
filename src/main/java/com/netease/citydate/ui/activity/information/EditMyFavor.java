/*
 * Lets the user review four preference groups (hobby, favorite sport, dish and place) and save
 * them with four other profile groups that arrive with the launching intent. initViews reads all
 * eight lists and the sex value from the extras, tags each row, and shows each favor list joined
 * with ';'. Tapping a row opens MultiChoiceActivity with that list and a request code.
 * onActivityResult copies the returned "newList" into the matching field and redraws the
 * summaries. The save button posts all eight groups as codes, and onSuccess reports the server's
 * answer and closes the screen.
 */
package com.netease.citydate.ui.activity.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.emoji.ProfileOptionCatalog;

import java.util.ArrayList;

public class EditMyFavor extends SwipeBackActivity {
	/**
	 * Each row carries a string tag set in initViews; onViewTapped compares that tag
	 * case-insensitively to decide which list to edit.
	 */
	private RelativeLayout hobbyRl, favorSportRl, favorDishRl, favorPlaceRl;
	private TextView hobbyTv, favorSportTv, favorDishTv, favorPlaceTv;

	/**
	 * These request codes go to startActivityForResult and come back in onActivityResult. They
	 * must stay final int constants with initializers because the switch there uses them as case
	 * labels, and they must stay distinct so each result reaches the right list.
	 */
	private final int hobbyRequestCode = 0;
	private final int favorSportRequestCode = 1;
	private final int favorDishRequestCode = 2;
	private final int favorPlaceRequestCode = 3;

	/**
	 * Sex value from the launching intent; it is forwarded to MultiChoiceActivity and given to
	 * each convertValuesToCodes call.
	 */
	private String sex;
	/**
	 * The first four lists cannot be edited on this screen; they are only carried through to
	 * submitFavor so the update request includes them. Any of the eight is null when the intent
	 * lacks that extra.
	 */
	private ArrayList<String> specialityList;
	private ArrayList<String> loveViewpointList;
	private ArrayList<String> marriageViewpointList;
	private ArrayList<String> personalityList;
	private ArrayList<String> hobbyList;
	private ArrayList<String> favorSportList;
	private ArrayList<String> favorDishList;
	private ArrayList<String> favorPlaceList;

	/**
	 * Must run after setContentView, because every findViewById here depends on the edit_my_favor
	 * layout; onCreate keeps that order.
	 */
	private void initViews() {
		this.setTitleWithRightButton(this.getString(R.string.my_favor),
				this.getString(R.string.save));
		findViewById(R.id.titlebar).setBackgroundResource(
				R.drawable.titlebar_bg_top);
		findViewById(R.id.titlebarRightBtn).setBackgroundResource(
				R.drawable.titlebar_next_text_top_xml);

		sex = getIntent().getStringExtra("sex");
		specialityList = getIntent().getStringArrayListExtra("speciality");
		loveViewpointList = getIntent().getStringArrayListExtra(
				"loveViewpoint");
		marriageViewpointList = getIntent().getStringArrayListExtra(
				"marriageViewpoint");
		personalityList = getIntent().getStringArrayListExtra("personality");
		hobbyList = getIntent().getStringArrayListExtra("hobby");
		favorSportList = getIntent().getStringArrayListExtra("favorSport");
		favorDishList = getIntent().getStringArrayListExtra("favorDish");
		favorPlaceList = getIntent().getStringArrayListExtra("favorPlace");

		hobbyRl = (RelativeLayout) findViewById(R.id.hobbyRL);
		hobbyRl.setTag("hobby");
		// Every row shares the touchListener inherited from the base activity.
		hobbyRl.setOnTouchListener(touchListener);
		hobbyRl.setClickable(true);
		favorSportRl = (RelativeLayout) findViewById(R.id.favorSportRL);
		favorSportRl.setTag("favorSport");
		favorSportRl.setOnTouchListener(touchListener);
		favorSportRl.setClickable(true);
		favorDishRl = (RelativeLayout) findViewById(R.id.favorDishRL);
		favorDishRl.setTag("favorDish");
		favorDishRl.setOnTouchListener(touchListener);
		favorDishRl.setClickable(true);
		favorPlaceRl = (RelativeLayout) findViewById(R.id.favorPlaceRL);
		favorPlaceRl.setTag("favorPlace");
		favorPlaceRl.setOnTouchListener(touchListener);
		favorPlaceRl.setClickable(true);

		hobbyTv = (TextView) findViewById(R.id.hobbyTv);
		favorSportTv = (TextView) findViewById(R.id.favorSportTv);
		favorDishTv = (TextView) findViewById(R.id.favorDishTv);
		favorPlaceTv = (TextView) findViewById(R.id.favorPlaceTv);

		// Fills the four summary views from the lists just read, so the current choices show
		// before any edit.
		refreshSummaryTexts();
	}

	/**
	 * A null list leaves its TextView as laid out. The four carried-through groups have no view on
	 * this screen.
	 */
	private void refreshSummaryTexts() {
		if (hobbyList != null)
			hobbyTv.setText(StringUtil.joinStrings(hobbyList, ";"));
		if (favorSportList != null)
			favorSportTv.setText(StringUtil.joinStrings(favorSportList, ";"));
		if (favorDishList != null)
			favorDishTv.setText(StringUtil.joinStrings(favorDishList, ";"));
		if (favorPlaceList != null)
			favorPlaceTv.setText(StringUtil.joinStrings(favorPlaceList, ";"));
	}

	/**
	 * Builds one POST to the hobby update URL that carries all eight groups. For each group,
	 * convertValuesToCodes maps the list to codes; it is called twice, once for the null check and
	 * once for the loop. Each code c becomes a parameter named group[c] with value c, so a hobby
	 * code 5 gives "hobby[5]"="5". A group whose conversion returns null adds nothing. The reply
	 * comes back through apiCallbackHandler to onSuccess.
	 */
	private void submitFavor() {
		NetRequestBean requestBean = new NetRequestBean();
		requestBean.setUrl(ApiUrls.updateUserHobbyUrl);
		requestBean.setBizType(BizType.UPDATEUSERHOBBY);
		requestBean.setRequestHttpType(HttpMethod2.Post);
		if (ProfileOptionCatalog.convertValuesToCodes(specialityList, "speciality",
				sex) != null) {
			for (String speciality : ProfileOptionCatalog
					.convertValuesToCodes(specialityList, "speciality", sex)) {
				requestBean.addParameter("speciality[" + speciality + "]",
						speciality);
			}
		}
		if (ProfileOptionCatalog.convertValuesToCodes(loveViewpointList,
				"loveViewpoint", sex) != null) {
			for (String loveViewpoint : ProfileOptionCatalog
					.convertValuesToCodes(loveViewpointList, "loveViewpoint",
							sex)) {
				requestBean.addParameter(
						"loveViewpoint[" + loveViewpoint + "]", loveViewpoint);
			}
		}
		if (ProfileOptionCatalog.convertValuesToCodes(marriageViewpointList,
				"marriageViewpoint", sex) != null) {
			for (String marriageViewpoint : ProfileOptionCatalog
					.convertValuesToCodes(marriageViewpointList,
							"marriageViewpoint", sex)) {
				requestBean.addParameter("marriageViewpoint["
						+ marriageViewpoint + "]", marriageViewpoint);
			}
		}
		if (ProfileOptionCatalog.convertValuesToCodes(personalityList, "personality",
				sex) != null) {
			for (String personality : ProfileOptionCatalog
					.convertValuesToCodes(personalityList, "personality", sex)) {
				requestBean.addParameter("personality[" + personality + "]",
						personality);
			}
		}
		if (ProfileOptionCatalog.convertValuesToCodes(hobbyList, "hobby", sex) != null) {
			for (String hobby : ProfileOptionCatalog
					.convertValuesToCodes(hobbyList, "hobby", sex)) {
				requestBean.addParameter("hobby[" + hobby + "]", hobby);
			}
		}
		if (ProfileOptionCatalog
				.convertValuesToCodes(favorSportList, "favorSport", sex) != null) {
			for (String favorSport : ProfileOptionCatalog
					.convertValuesToCodes(favorSportList, "favorSport", sex)) {
				requestBean.addParameter("favorSport[" + favorSport + "]",
						favorSport);
			}
		}
		if (ProfileOptionCatalog.convertValuesToCodes(favorDishList, "favorDish",
				sex) != null) {
			for (String favorDish : ProfileOptionCatalog
					.convertValuesToCodes(favorDishList, "favorDish", sex)) {
				requestBean.addParameter("favorDish[" + favorDish + "]",
						favorDish);
			}
		}
		if (ProfileOptionCatalog.convertValuesToCodes(favorPlaceList,
				"favorPlace", sex) != null) {
			for (String favorPlace : ProfileOptionCatalog
					.convertValuesToCodes(favorPlaceList, "favorPlace", sex)) {
				requestBean.addParameter("favorPlace[" + favorPlace + "]",
						favorPlace);
			}
		}

		new NetConnector(EditMyFavor.this, apiCallbackHandler, requestBean)
				.execute();
	}

	/**
	 * Maps the tapped row's tag to an intent for MultiChoiceActivity. The intent carries the tag,
	 * the current list under "list" and sex, and the call uses the matching request code. Any
	 * other tag, including null, returns before an activity is started.
	 */
	@Override
	protected void onViewTapped(View v) {
		String tag = (String) v.getTag();
		Intent intent;
		int requestCode = -1;
		if ("hobby".equalsIgnoreCase(tag)) {
			intent = new Intent();
			intent.putExtra("tag", "hobby");
			intent.putStringArrayListExtra("list", hobbyList);
			intent.putExtra("sex", sex);
			intent.setClass(EditMyFavor.this, MultiChoiceActivity.class);
			requestCode = hobbyRequestCode;
		} else if ("favorSport".equalsIgnoreCase(tag)) {
			intent = new Intent();
			intent.putExtra("tag", "favorSport");
			intent.putStringArrayListExtra("list", favorSportList);
			intent.putExtra("sex", sex);
			intent.setClass(EditMyFavor.this, MultiChoiceActivity.class);
			requestCode = favorSportRequestCode;
		} else if ("favorDish".equalsIgnoreCase(tag)) {
			intent = new Intent();
			intent.putExtra("tag", "favorDish");
			intent.putStringArrayListExtra("list", favorDishList);
			intent.putExtra("sex", sex);
			intent.setClass(EditMyFavor.this, MultiChoiceActivity.class);
			requestCode = favorDishRequestCode;
		} else if ("favorPlace".equalsIgnoreCase(tag)) {
			intent = new Intent();
			intent.putExtra("tag", "favorPlace");
			intent.putStringArrayListExtra("list", favorPlaceList);
			intent.putExtra("sex", sex);
			intent.setClass(EditMyFavor.this, MultiChoiceActivity.class);
			requestCode = favorPlaceRequestCode;
		} else
			return;

		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Parses the response JSON into ApiResult. If handleErrorResult reports an error, the user is
	 * sent to login and nothing else happens. Otherwise, for the hobby update, key "userhobby"
	 * with value "0" shows the success toast and opens the personal center, and any other value
	 * shows the failure toast. Both cases close the screen. Any other key leaves the screen open
	 * with no message.
	 */
	@Override
	public void onSuccess(BizType bizType, Bundle bundle) {
		NetResponseBean bean = (NetResponseBean) bundle
				.getSerializable("netResponseBean");
		Gson gson = new Gson();
		ApiResult apiResult = gson.fromJson(bean.getResponseString(),
				ApiResult.class);
		if (handleErrorResult(apiResult)) {
			redirectToLogin();
			return;
		}

		if (bizType == BizType.UPDATEUSERHOBBY) {
			if ("userhobby".equalsIgnoreCase(apiResult.getKey())) {
				if ("0".equalsIgnoreCase(apiResult.getValue())) {
					Global.showToast("更新个人喜好成功！");
					Global.home.openPersonalCenter();
				} else {
					Global.showToast("更新个人喜好失败！");
				}

				finishWithAnimation();
			}
		}
	}

	/**
	 * Adds nothing to the base handling.
	 */
	@Override
	public void onResult(ReturnType rsType, BizType bizType, Bundle bundle) {
		super.onResult(rsType, bizType, bundle);
	}

	/**
	 * The right title button, labelled save in initViews, sends the update.
	 */
	@Override
	protected void onRightButtonClick() {
		submitFavor();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_my_favor);
		initViews();
	}

	/**
	 * Applies a choice made in MultiChoiceActivity. A cancelled result changes nothing, and a null
	 * intent is logged and changes nothing. An unknown request code changes no list but still
	 * redraws the summaries. Any exception inside is caught and logged instead of leaving the
	 * method.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		try {
			if (data == null) {
				LogUtil.logCaughtException(
						"EditMyFavor.onActivityResult", 
						"requestCode:" + requestCode + "\ndata is null");
				return;
			}

			// Every case below iterates this list, so a result without "newList" throws inside the
			// switch and ends in the catch block.
			ArrayList<String> list = data
					.getStringArrayListExtra("newList");

			switch (requestCode) {
			case hobbyRequestCode:
				// A missing list is created first; lists are then cleared and refilled in place,
				// keeping the same ArrayList objects that later intents and submitFavor read.
				if (hobbyList == null)
					hobbyList = new ArrayList<String>();
				hobbyList.clear();
				for (String code : list) {
					hobbyList.add(code);
				}
				break;
			case favorSportRequestCode:
				if (favorSportList == null)
					favorSportList = new ArrayList<String>();
				favorSportList.clear();
				for (String code : list) {
					favorSportList.add(code);
				}
				break;
			case favorDishRequestCode:
				if (favorDishList == null)
					favorDishList = new ArrayList<String>();
				favorDishList.clear();
				for (String code : list) {
					favorDishList.add(code);
				}
				break;
			case favorPlaceRequestCode:
				if (favorPlaceList == null)
					favorPlaceList = new ArrayList<String>();
				favorPlaceList.clear();
				for (String code : list) {
					favorPlaceList.add(code);
				}
				break;
			}

			// Redraws all four summaries, not only the one that changed.
			refreshSummaryTexts();
		} catch (Exception ex) {
			LogUtil.logCaughtException(
					"AbstractCharge.onActivityResult", 
					"requestCode:" + requestCode + "\n" +
					Global.getStackTraceText(ex));
		}
	}
}
