/*
 * First registration screen: it gathers nickname, sex, birthday, height, weight and location,
 * checks them, and passes them as extras to RegisterStep2. Each row layout is tagged with a
 * string, and one click listener routes on that tag and keeps it in clickedTag, which
 * onOptionSelected reads later to know which field a chosen option belongs to. onFirstFocus sends
 * a register request, and its success callback parses the reply into the static userInfo and calls
 * loadLocation to prefill location, nick and sex. finishWithAnimation opens Login and finishes
 * this activity.
 */
package com.netease.citydate.ui.activity.register.citydate;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.emoji.ProfileOptionCatalog;
import com.netease.citydate.database.TableMessageList;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.UserProfile2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.activity.login.Login;
import com.netease.citydate.ui.view.dialog.AreaPickerDialog;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StatsReporter;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.TextFilter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

/**
 * Implements TextWatcher for the 12-character nickname cap and AreaSelectListener to receive the
 * area picker's result.
 */
public class RegisterStep1 extends SwipeBackActivity implements TextWatcher, AreaPickerDialog.AreaSelectListener {

	/**
	 * Static, so it is shared across instances. onCreate clears it and onSuccess fills it from
	 * the register response.
	 */
	public static UserProfile2 userInfo;

	private RelativeLayout sexLayout;
	private RelativeLayout birthdayLayout;
	private RelativeLayout statureLayout;
	private RelativeLayout avoirdupoisLayout;
	private RelativeLayout locationLayout;

	private EditText nickEdit;
	private TextView sexText;
	private TextView birthdayText;
	private TextView statureText;
	private TextView avoirdupoisText;
	private TextView locationText;

	/**
	 * Text fields hold strings; sex, stature and avoirdupois hold option keys from
	 * ProfileOptionCatalog, not the display text.
	 */
	private String nick;
	private String sex;
	/**
	 * month is stored 1-based (March is "3"), unlike Calendar and DatePicker months.
	 */
	private String year, month, day;
	private String stature;
	private String avoirdupois;
	/**
	 * Ids are what validateForm checks and submitForm sends; the names are only shown and handed
	 * back to the area picker.
	 */
	private String provinceId, cityId, districtId;
	private String provinceName, cityName, districtName;

	private InputMethodManager inputMethodManager;

	/**
	 * These three are overwritten each time a row opens a dialog, and onOptionSelected indexes
	 * optionItems with the picked position, so they must stay as set when that dialog opened.
	 */
	private String[] optionItems;
	private String clickedTag;
	private LinkedHashMap<String, String> optionMap;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes the keyboard from the nickname field before any picker is shown.
			inputMethodManager.hideSoftInputFromWindow(nickEdit.getWindowToken(), 0);

			clickedTag = v.getTag().toString();
			if ("sex".equalsIgnoreCase(clickedTag)) {
				optionMap = ProfileOptionCatalog.getYesNoOptions();
				optionItems = ProfileOptionCatalog.valuesToArray(optionMap);
				// optionMap.get(sex) turns the stored key back into display text to preselect it;
				// with nothing chosen it gives null and no item is checked.
				showOptionDialog("请选择性别", optionItems, optionMap.get(sex));

			} else if ("birthday".equalsIgnoreCase(clickedTag)) {
				int year, month, day;
				// The local year, month and day shadow the fields, hence the RegisterStep1.this
				// qualifier.
				if (StringUtil.isEmptyString(RegisterStep1.this.year) || StringUtil.isEmptyString(RegisterStep1.this.month) || StringUtil.isEmptyString(RegisterStep1.this.day)) {
					Calendar calendar = Calendar.getInstance();
					// With no stored birthday the picker opens on 1997 with today's month and day;
					// Calendar.MONTH is 0-based, as DatePickerDialog expects.
					year = 1997;
					month = calendar.get(Calendar.MONTH);
					day = calendar.get(Calendar.DAY_OF_MONTH);
				} else {
					year = Integer.valueOf(RegisterStep1.this.year);
					// Stored month is 1-based, so "3" becomes 2 for the picker.
					month = Integer.valueOf(RegisterStep1.this.month) - 1;
					day = Integer.valueOf(RegisterStep1.this.day);
				}

				DatePickerDialog dateDlg = new DatePickerDialog(RegisterStep1.this, dateSetListener, year, month, day);
				dateDlg.show();
			} else if ("stature".equalsIgnoreCase(clickedTag)) {
				optionMap = ProfileOptionCatalog.getHeightOptions();
				optionItems = ProfileOptionCatalog.valuesToArray(optionMap);
				// The "170CM" default only preselects if it matches an option's display text,
				// ignoring case; otherwise nothing is checked.
				String selectedOption = StringUtil.isEmptyString(stature) ? "170CM" : optionMap.get(stature);
				showOptionDialog("请选择身高", optionItems, selectedOption);
			} else if ("avoirdupois".equalsIgnoreCase(clickedTag)) {
				optionMap = ProfileOptionCatalog.getWeightOptions();
				optionItems = ProfileOptionCatalog.valuesToArray(optionMap);
				String selectedOption = StringUtil.isEmptyString(avoirdupois) ? "60KG" : optionMap.get(avoirdupois);
				showOptionDialog("请选择体重", optionItems, selectedOption);
			} else if ("location".equalsIgnoreCase(clickedTag)) {
				AreaPickerDialog dialog = new AreaPickerDialog(true);
				// The result comes back through onAreaSelected, not through optionClickListener.
				dialog.show(RegisterStep1.this, RegisterStep1.this, provinceName, cityName, districtName, provinceId, cityId, districtId);
			}

		}
	};

	private DialogInterface.OnClickListener optionClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the position in optionItems; picking an item closes the dialog at once.
			onOptionSelected(which);
			dialog.dismiss();
		}
	};

	private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}

	};

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Today's date with hours, minutes and seconds cleared, used as the reference for
			// every age check below.
			Date currentDate = Calendar.getInstance().getTime();
			currentDate.setHours(0);
			currentDate.setMinutes(0);
			currentDate.setSeconds(0);
			// Deprecated Date constructor: year is counted from 1900 and month is 0-based,
			// matching the picker's values.
			Date selectedDate = new Date(year - 1900, monthOfYear, dayOfMonth, 0, 0, 0);
			// A date after today is refused; today itself passes this check.
			if (selectedDate.compareTo(currentDate) > 0) {
				showToast("生日不能在今天之后！");
			} else {
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(selectedDate);
				// Adds 18 years: if that anniversary is after today the user is under 18 and
				// refused; on the 18th birthday itself it passes.
				cal.add(Calendar.YEAR, 18);
				Date startDate = cal.getTime();
				if (startDate.compareTo(currentDate) > 0) {
					showToast("很抱歉，未满18岁不能注册！");
				} else {
					GregorianCalendar cale = new GregorianCalendar();
					cale.setTime(selectedDate);
					// Adds 89 years: a birthday whose 89th anniversary lies before today is
					// refused.
					cale.add(Calendar.YEAR, 89);
					Date endDate = cale.getTime();
					if (endDate.compareTo(currentDate) >= 0) {
						// Only a date that passes all three checks is stored, with the month
						// converted back to 1-based.
						RegisterStep1.this.year = year + "";
						RegisterStep1.this.month = (monthOfYear + 1) + "";
						RegisterStep1.this.day = dayOfMonth + "";

						birthdayText.setText(RegisterStep1.this.year + "年" + RegisterStep1.this.month + "月" + RegisterStep1.this.day + "日");
					} else {
						showToast("很抱歉，超过89岁不能注册！");
					}
				}
			}
		}

	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Finds the option whose text equals selectOption ignoring case; with duplicates the last
	 * match wins, and -1 leaves nothing checked.
	 */
	private void showOptionDialog(String title, String[] optionItems, String selectOption) {
		int selectedIndex = -1;
		if (!StringUtil.isEmptyString(selectOption)) {
			for (int i = 0; i < optionItems.length; i++)
				if (selectOption.equalsIgnoreCase(optionItems[i]))
					selectedIndex = i;

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(RegisterStep1.this);
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setSingleChoiceItems(optionItems, selectedIndex, optionClickListener);
		builder.setNegativeButton("取消", cancelClickListener);
		builder.show();
	}

	private void showToast(String info) {
		Global.showToast(info);
	}

	private void onOptionSelected(int which) {
		// Maps the display text back to its key, then stores it in the field that clickedTag
		// names. Location has no branch because onAreaSelected handles it.
		String selectedOptionValue = optionItems[which];
		String selectedOptionId = ProfileOptionCatalog.findKeyByValue(optionMap, selectedOptionValue);
		if ("sex".equalsIgnoreCase(clickedTag)) {
			sex = selectedOptionId;
			sexText.setText(selectedOptionValue);
		} else if ("stature".equalsIgnoreCase(clickedTag)) {
			stature = selectedOptionId;
			statureText.setText(selectedOptionValue);
		} else if ("avoirdupois".equalsIgnoreCase(clickedTag)) {
			avoirdupois = selectedOptionId;
			avoirdupoisText.setText(selectedOptionValue);
		} else if ("location".equalsIgnoreCase(clickedTag)) {

		}
	}

	/**
	 * Every row shares the child ids titleTv and tv, so each lookup is scoped to its row layout.
	 */
	private void initViews() {
		showTitle(getString(R.string.base_information));

		nickEdit = (EditText) findViewById(R.id.nickEt);
		// Two watchers run on every change: the activity caps the length and the anonymous one
		// filters characters. A setText in either fires both again.
		nickEdit.addTextChangedListener(this);
		nickEdit.addTextChangedListener(new TextWatcher() {
			// Guards against re-entry while the filtered text is written back
			private boolean isSelfChanging = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// setText below calls afterTextChanged again; the flag stops that nested call from
				// filtering a second time.
				if (isSelfChanging) {
					return;
				}
				String input = s.toString();
				if (TextFilter.needsFilter(input)) {
					int pos = nickEdit.getSelectionStart();
					int originLength = input.length();
					String filtered = TextFilter.filter(input);
					int filteredLength = filtered.length();
					isSelfChanging = true;
					nickEdit.setText(filtered);
					// getSelectionStart is -1 when the field has no cursor, so the cursor goes to
					// 0.
					if (pos < 0) {
						nickEdit.setSelection(0);
					} else {
						// Moves the cursor back by the number of removed characters: cursor 8 in
						// an 8-character text with 2 removed ends at 6.
						nickEdit.setSelection(pos - (originLength - filteredLength));
					}
					isSelfChanging = false;
				}
			}
		});
		sexLayout = (RelativeLayout) findViewById(R.id.sexRL);
		sexLayout.setTag("sex");
		sexLayout.setOnClickListener(clickListener);
		TextView sexTitle = (TextView) sexLayout.findViewById(R.id.titleTv);
		sexTitle.setText(R.string.sex);
		sexText = (TextView) sexLayout.findViewById(R.id.tv);

		birthdayLayout = (RelativeLayout) findViewById(R.id.birthdayRL);
		birthdayLayout.setTag("birthday");
		birthdayLayout.setOnClickListener(clickListener);
		TextView birthdayTitle = (TextView) birthdayLayout.findViewById(R.id.titleTv);
		birthdayTitle.setText(R.string.birthday);
		birthdayText = (TextView) birthdayLayout.findViewById(R.id.tv);

		statureLayout = (RelativeLayout) findViewById(R.id.statureRL);
		statureLayout.setTag("stature");
		statureLayout.setOnClickListener(clickListener);
		TextView statureTitle = (TextView) statureLayout.findViewById(R.id.titleTv);
		statureTitle.setText(R.string.stature);
		statureText = (TextView) statureLayout.findViewById(R.id.tv);

		avoirdupoisLayout = (RelativeLayout) findViewById(R.id.avoirdupoisRL);
		avoirdupoisLayout.setTag("avoirdupois");
		avoirdupoisLayout.setOnClickListener(clickListener);
		TextView avoirdupoisTitle = (TextView) avoirdupoisLayout.findViewById(R.id.titleTv);
		avoirdupoisTitle.setText(R.string.avoirdupois);
		avoirdupoisText = (TextView) avoirdupoisLayout.findViewById(R.id.tv);

		locationLayout = (RelativeLayout) findViewById(R.id.locationRL);
		locationLayout.setTag("location");
		locationLayout.setOnClickListener(clickListener);
		TextView locationTitle = (TextView) locationLayout.findViewById(R.id.titleTv);
		locationTitle.setText(R.string.location);
		locationText = (TextView) locationLayout.findViewById(R.id.tv);

		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the event, then follows the same path as the title bar's right button.
				StatsReporter.logEvent("yuehui_click_next1");
				onRightButtonClick();
			}
		});
	}

	private void submitForm() {
		// The nickname is read here from the field; typing does not update the nick field.
		nick = nickEdit.getText().toString();
		if (!validateForm()) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(this, RegisterStep2.class);
		intent.putExtra("nick", nick);
		intent.putExtra("sex", sex);
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("day", day);
		intent.putExtra("stature", stature);
		intent.putExtra("avoirdupois", avoirdupois);
		intent.putExtra("province", provinceId);
		intent.putExtra("city", cityId);
		// RegisterStep2 must read the district id under the key "distinct".
		intent.putExtra("distinct", districtId);

		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_step1);

		initViews();

		// inputMethodManager is set after initViews, so any listener that uses it must not run
		// before onCreate ends.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// userInfo is static, so it is cleared here to drop any profile left by an earlier
		// instance.
		userInfo = null;
		StatsReporter.logEvent("yuehui_registe1");
	}

	@Override
	protected void onFirstFocus() {
		// Sends the register request; the form is prefilled only after it succeeds.
		requestRegister();
	}

	/**
	 * Checks run in order and the first failure is the only toast. A nickname longer than 12 fails
	 * here even though the watcher already trims it. Location needs all three ids.
	 */
	private boolean validateForm() {
		String error = null;
		if (StringUtil.isEmptyString(nick)) {
			error = "请输入昵称";
		} else if (nick.contains("@")) {
			error = "昵称不能包括@字符";
		} else if (nick.length() > 12) {
			error = "昵称必须小于或等于12个字符";
		} else if (StringUtil.isEmptyString(sex)) {
			error = "请选择性别";
		} else if (StringUtil.isEmptyString(year) || StringUtil.isEmptyString(month) || StringUtil.isEmptyString(day)) {
			error = "请选择生日";
		} else if (StringUtil.isEmptyString(stature)) {
			error = "请选择身高";
		} else if (StringUtil.isEmptyString(avoirdupois)) {
			error = "请选择体重";
		} else if (StringUtil.isEmptyString(provinceId) || StringUtil.isEmptyString(cityId) || StringUtil.isEmptyString(districtId)) {
			error = "请选择籍贯";
		}
		if (error != null)
			showToast(error);
		return (error == null);
	}

	private void loadLocation() {
		// Fall back to the saved location, then to a default district
		if (StringUtil.isEmptyString(provinceId) || StringUtil.isEmptyString(cityId) || StringUtil.isEmptyString(districtId)) {
			provinceId = PreferenceData.getRawString("LOCATION_PROVINCE_ID");
			cityId = PreferenceData.getRawString("LOCATION_CITY_ID");
			districtId = PreferenceData.getRawString("LOCATION_DISTRICT_ID");
		}
		if (StringUtil.isEmptyString(provinceId) || StringUtil.isEmptyString(cityId) || StringUtil.isEmptyString(districtId)) {
			provinceId = "0";
			cityId = "0";
			districtId = "110101";
		}
		// The label joins the non-empty names with "-": province "A", empty city and district "C"
		// give "A-C". An empty label leaves the old text in place.
		provinceName = TableMessageList.getInstance().getProvinceNameById(provinceId);
		cityName = TableMessageList.getInstance().getCityNameById(provinceId, cityId);
		districtName = TableMessageList.getInstance().getDistrictNameById(provinceId, cityId, districtId);
		StringBuilder location = new StringBuilder();
		if (!StringUtil.isEmptyString(provinceName)) {
			location.append(provinceName);
		}
		if (!StringUtil.isEmptyString(cityName)) {
			location.append("-");
			location.append(cityName);
		}
		if (!StringUtil.isEmptyString(districtName)) {
			location.append("-");
			location.append(districtName);
		}
		if (!StringUtil.isEmptyString(location.toString())) {
			locationText.setText(location.toString());
		}
		// The prefill below needs the register response, so it stops here when none has been
		// parsed.
		if (userInfo == null) {
			return;
		}
		if (!StringUtil.isEmptyString(userInfo.getNick())) {
			nick = userInfo.getNick();
			nickEdit.setText(nick);
		}
		if (!StringUtil.isEmptyString(userInfo.getSex())) {
			// The response gives sex as display text; it is turned into a key and shown only when
			// it matches an option.
			sex = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getYesNoOptions(), userInfo.getSex());
			if (!StringUtil.isEmptyString(sex)) {
				sexText.setText(ProfileOptionCatalog.getYesNoOptions().get(sex));
			}
		}
	}

	@Override
	public void onSuccess(BizType bizType, Bundle bundle) {
		if (bizType == BizType.APPREGISTER1) {
			NetResponseBean netBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
			userInfo = new Gson().fromJson(netBean.getResponseString(), UserProfile2.class);
			// These six fields are cleared on the static profile that later steps may read.
			userInfo.setMarriage("");
			userInfo.setAim("");
			userInfo.setDegree("");
			userInfo.setIndustry("");
			userInfo.setIncome("");
			userInfo.setHouse("");
			loadLocation();
		}
	}

	@Override
	protected void onRightButtonClick() {
		submitForm();
	}

	@Override
	protected void finishWithAnimation() {
		// Hides the keyboard, then opens Login and finishes this screen.
		inputMethodManager.hideSoftInputFromWindow(nickEdit.getWindowToken(), 0);
		Intent i = new Intent();
		i.setClass(RegisterStep1.this, Login.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onAreaSelected(String province, String city, String district, String provinceCode, String cityCode) {
		provinceName = province;
		cityName = city;
		districtName = district;
		provinceId = TableMessageList.getInstance().getProvinceIdByName(province);
		cityId = TableMessageList.getInstance().getCityIdByName(provinceCode, city);
		districtId = TableMessageList.getInstance().getDistrictIdByName(provinceCode, cityCode, district);

		// Builds the label the same way as loadLocation, skipping empty names.
		StringBuilder location = new StringBuilder();
		if (!StringUtil.isEmptyString(provinceName)) {
			location.append(provinceName);
		}
		if (!StringUtil.isEmptyString(cityName)) {
			location.append("-");
			location.append(cityName);
		}
		if (!StringUtil.isEmptyString(districtName)) {
			location.append("-");
			location.append(districtName);
		}
		if (!StringUtil.isEmptyString(location.toString())) {
			locationText.setText(location.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Past 12 characters the text is cut to 12 in one step. The setText calls this method
		// again once, with nothing left to cut.
		if (12 - nickEdit.length() < 0) {
			showToast("昵称不能超过12个字符喔~~");
			// For a 14-character nickname this keeps the first 12 characters, and the cursor is
			// then put at the end.
			String temp = nickEdit.getText().toString().substring(0, 12);
			nickEdit.setText(temp);
			nickEdit.setSelection(nickEdit.length());
		}
	}

	/**
	 * Only the URL and biz type are set; the response goes to apiCallbackHandler.
	 */
	public void requestRegister() {
		NetRequestBean requestBean = new NetRequestBean();
		requestBean.setUrl(ApiUrls.register1Url);

		requestBean.setBizType(BizType.APPREGISTER1);
		// The response reaches onSuccess, which fills the form.
		new NetConnector(null, apiCallbackHandler, requestBean).execute();
	}
}
