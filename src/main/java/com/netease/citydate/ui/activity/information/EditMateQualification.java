/*
 * Shows six match-preference rows filled from the intent's extras and posts the edited values. The
 * user changes them through a single-choice dialog, a range or area picker, or EditOtherRequest.
 * params is the shared state: initViews seeds it by turning the shown labels back into codes, each
 * editor writes its new code there while updating the row text, and onRightButtonClick sends every
 * entry as a POST parameter. onSuccess handles the UPDATESEARCHFRIEND reply: it toasts the result,
 * opens the personal center on success and finishes either way.
 */
package com.netease.citydate.ui.activity.information;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.database.TableMessageList;
import com.netease.citydate.emoji.ProfileOptionCatalog;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.view.dialog.AreaPickerDialog;
import com.netease.citydate.ui.view.dialog.RangeSelectorDialog;
import com.netease.citydate.util.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 编辑择偶条件：性别、年龄、地区、婚姻、收入和其他要求（EditOtherRequest），保存到 updatesearchfriend。
 */
public class EditMateQualification extends SwipeBackActivity implements
		AreaPickerDialog.AreaSelectListener, RangeSelectorDialog.OnRangeSelectedListener {
	// 提交的参数，键即接口参数名，值为代码
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Names of the current province and city, kept so that the area picker opens on them; the
	 * matching ids live in params.
	 */
	private String provinceName, cityName;
	private View sexRow, ageRow, locationRow, marriageRow, incomeRow, otherRequestRow;

	/**
	 * Sets the string tag that onViewTapped switches on, attaches the shared touch listener, and
	 * fills the row's title and value.
	 */
	private View initRow(int rowId, String tag, int titleRes, String text) {
		View row = findViewById(rowId);
		row.setTag(tag);
		row.setOnTouchListener(touchListener);
		row.setClickable(true);
		((TextView) row.findViewById(R.id.titleTv)).setText(titleRes);
		setRowText(row, text);
		return row;
	}

	private void setRowText(View row, String text) {
		((TextView) row.findViewById(R.id.tv)).setText(text);
	}

	private void initViews() {
		setTitleWithRightButton(getString(R.string.mate_qualification), getString(R.string.save));
		findViewById(R.id.titlebar).setBackgroundResource(R.drawable.titlebar_bg_top);
		findViewById(R.id.titlebarRightBtn).setBackgroundResource(R.drawable.titlebar_next_text_top_xml);

		Bundle bundle = getIntent().getExtras();
		String sex = bundle.getString("embracerSex");
		String marriage = bundle.getString("embracerMarriage");
		String income = bundle.getString("embracerIncome");
		// Bundle.getInt returns 0 for a missing extra, so an absent age is shown and sent as "0".
		String ageBegin = "" + bundle.getInt("embracerAgeBegin");
		String ageEnd = "" + bundle.getInt("embracerAgeEnd");
		provinceName = bundle.getString("embracerProvince");
		cityName = bundle.getString("embracerCity");

		// Each label is mapped back to a code with the same option map that onViewTapped uses for
		// that key, so the two places must change together or the preselected item and the sent
		// code will disagree.
		params.put("embracerSex", ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getYesNoOptions(), sex));
		params.put("embracerMarriage", ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getDegreeOptions(), marriage));
		params.put("embracerIncome", ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getRelationshipOptionsWithAny(), income));
		params.put("embracerAgeBegin", ageBegin);
		params.put("embracerAgeEnd", ageEnd);
		params.put("favorEmbracer", bundle.getString("favorEmbracer"));
		// The province id is looked up first because the city lookup needs it to find the city.
		String provinceId = TableMessageList.getInstance().getProvinceIdByName(provinceName);
		params.put("embracerProvince", provinceId);
		params.put("embracerCity", TableMessageList.getInstance().getCityIdByName(provinceId, cityName));

		sexRow = initRow(R.id.sexRL, "sex", R.string.sex, sex);
		ageRow = initRow(R.id.ageRL, "age", R.string.age, ageBegin + "-" + ageEnd);
		// A null name is shown as "null" by string concatenation, for example "null-null" when
		// both are missing.
		locationRow = initRow(R.id.locationRL, "location", R.string.location, provinceName + "-" + cityName);
		marriageRow = initRow(R.id.marriageRL, "marriage", R.string.marriage, marriage);
		incomeRow = initRow(R.id.incomeRL, "income", R.string.income, income);
		otherRequestRow = initRow(R.id.otherRequestRL, "otherRequest", R.string.otherRequest, params.get("favorEmbracer"));
	}

	/**
	 * 单选后把所选代码存入 params 的 key，并在 row 上显示所选文字。
	 */
	private void showChoiceDialog(final String key, final View row, final LinkedHashMap<String, String> options) {
		// codes follows the LinkedHashMap's insertion order; the dialog relies on valuesToArray
		// giving labels in that same order, so that index which names the same option in both
		// arrays.
		final String[] labels = ProfileOptionCatalog.valuesToArray(options);
		final ArrayList<String> codes = new ArrayList<String>(options.keySet());
		// indexOf returns -1 when the stored code is null or not among the options, and the dialog
		// then opens with nothing checked.
		new AlertDialog.Builder(this).setCancelable(true)
				.setSingleChoiceItems(labels, codes.indexOf(params.get(key)), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking an item saves it and closes the dialog at once; "取消" leaves
						// params and the row unchanged.
						params.put(key, codes.get(which));
						setRowText(row, labels[which]);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onViewTapped(View v) {
		String tag = (String) v.getTag();
		if ("sex".equals(tag)) {
			showChoiceDialog("embracerSex", sexRow, ProfileOptionCatalog.getYesNoOptions());
		} else if ("age".equals(tag)) {
			new RangeSelectorDialog(2).show(this, this, params.get("embracerAgeBegin"),
					params.get("embracerAgeBegin"), params.get("embracerAgeEnd"), params.get("embracerAgeEnd"));
		} else if ("location".equals(tag)) {
			new AreaPickerDialog(false, true).show(this, this, provinceName, cityName, null,
					params.get("embracerProvince"), params.get("embracerCity"), null);
		} else if ("marriage".equals(tag)) {
			showChoiceDialog("embracerMarriage", marriageRow, ProfileOptionCatalog.getDegreeOptions());
		} else if ("income".equals(tag)) {
			showChoiceDialog("embracerIncome", incomeRow, ProfileOptionCatalog.getRelationshipOptionsWithAny());
		} else if ("otherRequest".equals(tag)) {
			// A null favorEmbracer is passed as "" so that EditOtherRequest always receives a
			// string.
			Intent intent = new Intent(this, EditOtherRequest.class);
			intent.putExtra("otherRequest", params.get("favorEmbracer") == null ? "" : params.get("favorEmbracer"));
			// This is the only request this page starts, which is why onActivityResult does not
			// check the request code.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	@Override
	public void onRangeSelected(int type, String beginValue, String beginCode, String endValue, String endCode) {
		// The codes go into params to be sent, while the row shows only the display values joined
		// by "-".
		params.put("embracerAgeBegin", beginCode);
		params.put("embracerAgeEnd", endCode);
		setRowText(ageRow, beginValue + "-" + endValue);
	}

	@Override
	public void onAreaSelected(String provinceName, String cityName, String districtName, String provinceId,
			String cityId) {
		// The names are kept for the next picker and the row text, the ids go into params to be
		// sent, and districtName is not used.
		this.provinceName = provinceName;
		this.cityName = cityName;
		params.put("embracerProvince", provinceId);
		params.put("embracerCity", cityId);
		setRowText(locationRow, provinceName + "-" + cityName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			// The returned text is stored and shown as it is; a cancel or missing data keeps the
			// previous request.
			params.put("favorEmbracer", data.getStringExtra("otherRequest"));
			setRowText(otherRequestRow, params.get("favorEmbracer"));
		}
	}

	@Override
	protected void onRightButtonClick() {
		NetRequestBean requestBean = new NetRequestBean();
		requestBean.setUrl(ApiUrls.updateSearchFriendUrl);
		requestBean.setBizType(BizType.UPDATESEARCHFRIEND);
		requestBean.setRequestHttpType(HttpMethod2.Post);
		// Every entry is copied, edited or not, so rows the user never touched send their initial
		// codes again.
		for (String key : params.keySet()) {
			requestBean.addParameter(key, params.get(key));
		}
		new NetConnector(EditMateQualification.this, apiCallbackHandler, requestBean).execute();
	}

	@Override
	public void onSuccess(BizType bizType, Bundle bundle) {
		NetResponseBean bean = (NetResponseBean) bundle.getSerializable("netResponseBean");
		ApiResult apiResult = new Gson().fromJson(bean.getResponseString(), ApiResult.class);
		// When handleErrorResult returns true, the page goes to login and the reply is not handled
		// further.
		if (handleErrorResult(apiResult)) {
			redirectToLogin();
			return;
		}
		// Only the biz type is checked here, not the result key; any other reply leaves the page
		// open.
		if (bizType == BizType.UPDATESEARCHFRIEND) {
			if ("0".equalsIgnoreCase(apiResult.getValue())) {
				Global.showToast("更新择偶条件成功！");
				Global.home.openPersonalCenter();
			} else {
				Global.showToast("更新择偶条件失败！");
			}
			finishWithAnimation();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_mate_qualification);
		initViews();
	}
}
