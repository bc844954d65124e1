/*
 * Lets the user edit a profile of nickname, sex, birthday, location and several option fields,
 * then posts it to the server. initViews fills each row from Intent extras and, through
 * applyOptionValue, turns each shown label into the key code the request sends. A tap goes through
 * onViewTapped, which uses the row's tag to open a date picker, an area picker or a single-choice
 * dialog; onDateSet, onAreaSelected and onChoiceSelected then write back both the key and the
 * label. currentTag, currentOptions and currentOptionLabels are shared between opening a choice
 * dialog and handling its pick, so a pick must follow the open that set them. The save button
 * checks the nickname, submitUpdate posts every key field, and onSuccess parses the reply with
 * Gson.
 */
package com.netease.citydate.ui.activity.information;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.emoji.ProfileOptionCatalog;
import com.netease.citydate.database.TableMessageList;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.view.dialog.AreaPickerDialog;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.TextFilter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

/**
 * Implements TextWatcher to filter the nickname and cap its length as it is typed, and
 * AreaSelectListener so that AreaPickerDialog can report the chosen location back through
 * onAreaSelected.
 */
public class EditBasicInfo extends SwipeBackActivity implements
		TextWatcher,
		AreaPickerDialog.AreaSelectListener {

	private RelativeLayout sexLayout, birthdayLayout, locationLayout,
			statureLayout, avoirdupoisLayout, degreeLayout, industryLayout,
			incomeLayout, houseLayout, marriageLayout, aimLayout;
	private TextView sexText, birthdayText, locationText, statureText,
			avoirdupoisText, degreeText, industryText, incomeText, houseText,
			marriageText, aimText;

	private EditText nickEdit;

	/**
	 * Apart from nick and the birth parts, these hold server key codes, not display labels. They
	 * start null and are filled only when a label is found in its catalog, so an unmatched label
	 * leaves the field null when submitUpdate sends it.
	 */
	private String nick,
			sexValue, birthYear, birthMonth, birthDay, statureValue,
			avoirdupoisValue, degreeValue, industryValue, incomeValue,
			houseValue, marriageValue, aimValue;
	/* 地区值 */
	private String provinceCode, cityCode, districtCode;
	/* 地区显示 */
	private String provinceName, cityName, districtName;

	/**
	 * Tag of the row whose dialog is open; onChoiceSelected reads it to decide which field a pick
	 * updates.
	 */
	private String currentTag;
	/**
	 * Key-to-label map for the open dialog; currentOptionLabels is its values in the same order,
	 * so a dialog index maps back to a label and then to a key.
	 */
	private LinkedHashMap<String, String> currentOptions;
	private String[] currentOptionLabels;

	/* 日期选择 */
	private DatePickerDialog.OnDateSetListener birthdayListener = new DatePickerDialog.OnDateSetListener() {

		// Accepts a birthday only if it is not in the future, at least 18 years ago and less than
		// 89 years ago; a rejected date shows a toast and keeps the old values.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String tips = "";
			// Hours, minutes and seconds are cleared so the checks compare dates rather than times
			// of day; milliseconds are left as they are.
			Date now = Calendar.getInstance().getTime();
			now.setHours(0);
			now.setMinutes(0);
			now.setSeconds(0);
			// The legacy Date constructor takes the year as an offset from 1900 and a zero-based
			// month, the same month base DatePicker passes in.
			Date birthday = new Date(year - 1900, monthOfYear, dayOfMonth, 0, 0, 0);
			if (birthday.compareTo(now) > 0) {
				tips = "";
				Global.showToast(tips);
				return;
			}
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(birthday);
			// Example: a birthday exactly 18 years before today becomes today at midnight, which
			// is not after now, so it passes; one day later fails.
			calendar.add(Calendar.YEAR, 18);
			if (calendar.getTime().compareTo(now) > 0) {
				tips = "";
				Global.showToast(tips);
				return;
			}
			calendar = new GregorianCalendar();
			calendar.setTime(birthday);
			// If the birthday plus 89 years is still before today, the person is judged too old
			// and the date is rejected.
			calendar.add(Calendar.YEAR, 89);
			if (calendar.getTime().compareTo(now) < 0) {
				tips = "";
				Global.showToast(tips);
				return;
			}
			birthYear = year + "";
			// Stored one-based to match the incoming extra; onViewTapped subtracts 1 again when it
			// reopens the picker.
			birthMonth = (monthOfYear + 1) + "";
			birthDay = dayOfMonth + "";
			birthdayText.setText(birthYear + "" + birthMonth + "" + birthDay
					+ "");
		}
	};

	/*
	 * 初始化views
	 */
	private void initViews() {

		setTitleWithRightButton(getString(R.string.basic_info),
				getString(R.string.save));

		findViewById(R.id.titlebar).setBackgroundResource(R.drawable.titlebar_bg_top);
		findViewById(R.id.titlebarRightBtn).setBackgroundResource(R.drawable.titlebar_next_text_top_xml);

		nickEdit = (EditText) findViewById(R.id.nickEt);
		nickEdit.addTextChangedListener(this);

		sexLayout = (RelativeLayout) findViewById(R.id.sexRL);
		sexLayout.setTag("");
		// The tag set on each row is the string onViewTapped and onChoiceSelected branch on.
		sexLayout.setOnTouchListener(touchListener);
		sexLayout.setClickable(true);
		((TextView) sexLayout.findViewById(R.id.titleTv)).setText(R.string.sex);
		sexText = (TextView) sexLayout.findViewById(R.id.tv);

		birthdayLayout = (RelativeLayout) findViewById(R.id.birthdayRL);
		birthdayLayout.setTag("birthday");
		birthdayLayout.setOnTouchListener(touchListener);
		birthdayLayout.setClickable(true);
		((TextView) birthdayLayout.findViewById(R.id.titleTv))
				.setText(R.string.birthday);
		birthdayText = (TextView) birthdayLayout.findViewById(R.id.tv);

		locationLayout = (RelativeLayout) findViewById(R.id.locationRL);
		locationLayout.setTag("location");
		locationLayout.setOnTouchListener(touchListener);
		locationLayout.setClickable(true);
		((TextView) locationLayout.findViewById(R.id.titleTv))
				.setText(R.string.location);
		locationText = (TextView) locationLayout.findViewById(R.id.tv);

		statureLayout = (RelativeLayout) findViewById(R.id.statureRL);
		statureLayout.setTag("stature");
		statureLayout.setOnTouchListener(touchListener);
		statureLayout.setClickable(true);
		((TextView) statureLayout.findViewById(R.id.titleTv))
				.setText(R.string.stature);
		statureText = (TextView) statureLayout.findViewById(R.id.tv);

		avoirdupoisLayout = (RelativeLayout) findViewById(R.id.avoirdupoisRL);
		avoirdupoisLayout.setTag("avoirdupois");
		avoirdupoisLayout.setOnTouchListener(touchListener);
		avoirdupoisLayout.setClickable(true);
		((TextView) avoirdupoisLayout.findViewById(R.id.titleTv))
				.setText(R.string.avoirdupois);
		avoirdupoisText = (TextView) avoirdupoisLayout.findViewById(R.id.tv);

		degreeLayout = (RelativeLayout) findViewById(R.id.degreeRL);
		degreeLayout.setTag("degree");
		degreeLayout.setOnTouchListener(touchListener);
		degreeLayout.setClickable(true);
		((TextView) degreeLayout.findViewById(R.id.titleTv))
				.setText(R.string.degree);
		degreeText = (TextView) degreeLayout.findViewById(R.id.tv);

		industryLayout = (RelativeLayout) findViewById(R.id.industryRL);
		industryLayout.setTag("industry");
		industryLayout.setOnTouchListener(touchListener);
		industryLayout.setClickable(true);
		((TextView) industryLayout.findViewById(R.id.titleTv))
				.setText(R.string.industry);
		industryText = (TextView) industryLayout.findViewById(R.id.tv);

		incomeLayout = (RelativeLayout) findViewById(R.id.incomeRL);
		incomeLayout.setTag("income");
		incomeLayout.setOnTouchListener(touchListener);
		incomeLayout.setClickable(true);
		((TextView) incomeLayout.findViewById(R.id.titleTv))
				.setText(R.string.income);
		incomeText = (TextView) incomeLayout.findViewById(R.id.tv);

		houseLayout = (RelativeLayout) findViewById(R.id.houseRL);
		houseLayout.setTag("house");
		houseLayout.setOnTouchListener(touchListener);
		houseLayout.setClickable(true);
		((TextView) houseLayout.findViewById(R.id.titleTv))
				.setText(R.string.house);
		houseText = (TextView) houseLayout.findViewById(R.id.tv);

		marriageLayout = (RelativeLayout) findViewById(R.id.marriageRL);
		marriageLayout.setTag("marriage");
		marriageLayout.setOnTouchListener(touchListener);
		marriageLayout.setClickable(true);
		((TextView) marriageLayout.findViewById(R.id.titleTv))
				.setText(R.string.marriage);
		marriageText = (TextView) marriageLayout.findViewById(R.id.tv);

		aimLayout = (RelativeLayout) findViewById(R.id.aimRL);
		aimLayout.setTag("aim");
		aimLayout.setOnTouchListener(touchListener);
		aimLayout.setClickable(true);
		((TextView) aimLayout.findViewById(R.id.titleTv)).setText(R.string.aim);
		aimText = (TextView) aimLayout.findViewById(R.id.tv);

		/* 初始化数据 */
		nick = getIntent().getStringExtra("nick");
		// setText fires afterTextChanged, so an incoming nickname is filtered and cut to 12
		// characters just like typed text.
		nickEdit.setText(nick);
		// Needs the nick extra: if it is missing, nick.length() throws.
		nickEdit.setSelection(nick.length());
		sexText.setText(getIntent().getStringExtra("sex"));
		// Turns the displayed sex label into its key in sexValue.
		applyOptionValue("", getIntent().getStringExtra("sex"));

		// The birth parts must be numeric strings, because onViewTapped parses them with
		// Integer.valueOf.
		birthYear = getIntent().getStringExtra("byear");
		birthMonth = getIntent().getStringExtra("bmonth");
		birthDay = getIntent().getStringExtra("bday");
		birthdayText.setText(birthYear + "-" + birthMonth + "-" + birthDay);

		/* 导入地区代码变量 */
		provinceName = getIntent().getStringExtra("province");
		cityName = getIntent().getStringExtra("city");
		districtName = getIntent().getStringExtra("district");
		// The location fields are read before applyOptionValue, whose location branch looks codes
		// up from provinceName, cityName and districtName.
		locationText.setText(provinceName + "-" + cityName + "-" + districtName);
		applyOptionValue("location", "");

		// The + "" turns a missing extra into the text null instead of a null reference, and that
		// text is also what applyOptionValue looks up.
		statureText.setText(getIntent().getStringExtra("stature") + "");
		applyOptionValue("stature", getIntent().getStringExtra("stature") + "");

		avoirdupoisText
				.setText(getIntent().getStringExtra("avoirdupois") + "");
		applyOptionValue("avoirdupois", getIntent()
				.getStringExtra("avoirdupois") + "");

		degreeText.setText(getIntent().getStringExtra("degree"));
		applyOptionValue("degree", getIntent().getStringExtra("degree"));

		industryText.setText(getIntent().getStringExtra("industry"));
		applyOptionValue("industry", getIntent().getStringExtra("industry"));

		incomeText.setText(getIntent().getStringExtra("income"));
		applyOptionValue("income", getIntent().getStringExtra("income"));

		houseText.setText(getIntent().getStringExtra("house"));
		applyOptionValue("house", getIntent().getStringExtra("house"));

		marriageText.setText(getIntent().getStringExtra("marriage"));
		applyOptionValue("marriage", getIntent().getStringExtra("marriage"));

		aimText.setText(getIntent().getStringExtra("aim"));
		applyOptionValue("aim", getIntent().getStringExtra("aim"));

	}

	/**
	 * 上传更新
	 */
	private void submitUpdate() {
		// Builds one POST carrying the account from preferences, every key code, the birth parts
		// and the current nickname text.
		NetRequestBean netRequestBean = new NetRequestBean();
		netRequestBean.setUrl(ApiUrls.updateUserBaseUrl);
		netRequestBean.setBizType(BizType.UPDATEUSERBASE);
		netRequestBean.setRequestHttpType(HttpMethod2.Post);
		netRequestBean.addParameter("account", PreferenceKeys.getRegisterAccount());
		netRequestBean.addParameter("sex", sexValue);
		netRequestBean.addParameter("province", provinceCode);
		netRequestBean.addParameter("city", cityCode);
		netRequestBean.addParameter("district", districtCode);
		netRequestBean.addParameter("stature", statureValue);
		netRequestBean.addParameter("avoirdupois", avoirdupoisValue);
		netRequestBean.addParameter("industry", industryValue);
		netRequestBean.addParameter("degree", degreeValue);
		netRequestBean.addParameter("marriage", marriageValue);
		netRequestBean.addParameter("house", houseValue);
		netRequestBean.addParameter("aim", aimValue);
		netRequestBean.addParameter("income", incomeValue);
		netRequestBean.addParameter("byear", birthYear);
		netRequestBean.addParameter("bmonth", birthMonth);
		netRequestBean.addParameter("bday", birthDay);
		netRequestBean.addParameter("nick", nickEdit.getText().toString());
		// The reply comes back through apiCallbackHandler; onSuccess matches it by
		// BizType.UPDATEUSERBASE.
		NetConnector netConnector = new NetConnector(EditBasicInfo.this,
				apiCallbackHandler, netRequestBean);
		netConnector.execute();
	}

	@Override
	protected void onViewTapped(View v) {

		// Every row gets a tag in initViews; a tapped view without one would make toString throw.
		currentTag = v.getTag().toString();
		if ("".equalsIgnoreCase(currentTag)) {
			Global.showToast("");
		} else if ("birthday".equalsIgnoreCase(currentTag)) {
			// The month is made zero-based again for the picker; non-numeric birth parts would
			// make Integer.valueOf throw.
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					birthdayListener, Integer.valueOf(birthYear),
					Integer.valueOf(birthMonth) - 1, Integer.valueOf(birthDay));
			datePickerDialog.show();
		} else if ("location".equalsIgnoreCase(currentTag)) {
			// Passes the current names and codes so the picker can start on them; the result
			// arrives in onAreaSelected.
			new AreaPickerDialog(true).show(this, this,
					provinceName, cityName, districtName, provinceCode,
					cityCode, districtCode);
		} else if ("stature".equalsIgnoreCase(currentTag)) {
			// Each option branch follows one pattern: load the catalog map, take its labels as an
			// array, and preselect the label stored under the field's current key.
			currentOptions = ProfileOptionCatalog.getHeightOptions();
			currentOptionLabels = ProfileOptionCatalog
					.valuesToArray(currentOptions);
			showChoiceDialog("", currentOptionLabels,
					currentOptions.get(statureValue));
		} else if ("avoirdupois".equalsIgnoreCase(currentTag)) {
			currentOptions = ProfileOptionCatalog.getWeightOptions();
			currentOptionLabels = ProfileOptionCatalog
					.valuesToArray(currentOptions);
			showChoiceDialog("", currentOptionLabels,
					currentOptions.get(avoirdupoisValue));
		} else if ("degree".equalsIgnoreCase(currentTag)) {
			currentOptions = ProfileOptionCatalog.getChildrenOptions();
			currentOptionLabels = ProfileOptionCatalog
					.valuesToArray(currentOptions);
			showChoiceDialog("", currentOptionLabels,
					currentOptions.get(degreeValue));
		} else if ("industry".equalsIgnoreCase(currentTag)) {
			currentOptions = ProfileOptionCatalog.getIndustryOptions();
			currentOptionLabels = ProfileOptionCatalog
					.valuesToArray(currentOptions);
			showChoiceDialog("", currentOptionLabels,
					currentOptions.get(industryValue));
		} else if ("income".equalsIgnoreCase(currentTag)) {
			currentOptions = ProfileOptionCatalog.getRelationshipOptions();
			currentOptionLabels = ProfileOptionCatalog
					.valuesToArray(currentOptions);
			showChoiceDialog("", currentOptionLabels,
					currentOptions.get(incomeValue));
		} else if ("house".equalsIgnoreCase(currentTag)) {
			currentOptions = ProfileOptionCatalog.getDrinkingOptions();
			currentOptionLabels = ProfileOptionCatalog
					.valuesToArray(currentOptions);
			showChoiceDialog("", currentOptionLabels,
					currentOptions.get(houseValue));
		} else if ("marriage".equalsIgnoreCase(currentTag)) {
			currentOptions = ProfileOptionCatalog.getIncomeOptions();
			currentOptionLabels = ProfileOptionCatalog
					.valuesToArray(currentOptions);
			showChoiceDialog("", currentOptionLabels,
					currentOptions.get(marriageValue));
		} else if ("aim".equalsIgnoreCase(currentTag)) {
			// Aim options depend on the marriage value, so aim cannot be chosen until marriage has
			// a value.
			if (StringUtil.isEmptyString(marriageValue)) {
				String tips = "";
				Global.showToast(tips);
				return;
			}
			if ("".equalsIgnoreCase(marriageValue)) {
				currentOptions = ProfileOptionCatalog.getHousingOptions();
			} else {
				currentOptions = ProfileOptionCatalog.getSalaryOptions();
			}
			// Looks up the label for the current aim key in whichever catalog was just chosen.
			String selectedLabel = currentOptions.get(aimValue);
			currentOptionLabels = ProfileOptionCatalog
					.valuesToArray(currentOptions);
			showChoiceDialog("", currentOptionLabels, selectedLabel);
		}

	}

	@Override
	public void onSuccess(BizType respType, Bundle resultData) {
		// The response bean arrives serialized in the Bundle under netResponseBean; its body is
		// JSON parsed into an ApiResult key/value pair.
		NetResponseBean responseBean = (NetResponseBean) resultData
				.getSerializable("netResponseBean");
		Gson gson = new Gson();
		ApiResult apiResult = gson.fromJson(
				responseBean.getResponseString(), ApiResult.class);
		// When the inherited handleErrorResult reports an error result, the user is sent to login
		// and nothing else is handled.
		if (handleErrorResult(apiResult)) {
			redirectToLogin();
		} else {
			if (respType == BizType.UPDATEUSERBASE
					&& "update".equalsIgnoreCase(apiResult
							.getKey())) {

				// Value 0 opens the personal center, -1 and -2 show their own toasts, and any
				// other value shows nothing.
				if ("0".equalsIgnoreCase(apiResult.getValue())) {
					Global.showToast("\u66f4\u65b0\u57fa\u672c\u4fe1\u606f\u6210\u529f\uff01");
					Global.home.openPersonalCenter();
				} else if ("-1".equalsIgnoreCase(apiResult.getValue())) {
					String errorInfo = "";
					Global.showToast(errorInfo);
				} else if ("-2".equalsIgnoreCase(apiResult.getValue())) {
					String errorInfo = "";
					Global.showToast(errorInfo);
				}
				// Runs for every reply whose key is update, so the screen closes on failure codes
				// as well as on success.
				finishWithAnimation();
			}
		}
	}

	@Override
	public void onResult(ReturnType resultType, BizType bizType,
			Bundle resultData) {
		super.onResult(resultType, bizType, resultData);
	}

	private void showChoiceDialog(String title, String[] items,
			String selectedValue) {
		// -1 tells setSingleChoiceItems to check no item. Matching ignores case, and if labels
		// repeat, the last match wins.
		int selectedIndex = -1;
		if (!StringUtil.isEmptyString(selectedValue)) {
			for (int i = 0; i < items.length; i++) {
				if (selectedValue.equalsIgnoreCase(items[i])) {
					selectedIndex = i;
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(title);

		// which is an index into items, which here is currentOptionLabels, so onChoiceSelected can
		// index that array directly.
		builder.setSingleChoiceItems(items, selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onChoiceSelected(which);
						dialog.dismiss();
					}

				});
		// Cancel only dismisses; no field changes.
		builder.setNegativeButton("", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		builder.show();
	}

	private void onChoiceSelected(int index) {
		// Turns the picked label back into its key code via the same map the dialog was built
		// from.
		String label = currentOptionLabels[index];
		String keyCode = ProfileOptionCatalog.findKeyByValue(currentOptions,
				label);
		// Relies on currentTag still holding the tag set when this dialog was opened.
		if("stature".equalsIgnoreCase(currentTag)){
			statureValue = keyCode;
			statureText.setText(label);
		} else if("avoirdupois".equalsIgnoreCase(currentTag)){
			avoirdupoisValue = keyCode;
			avoirdupoisText.setText(label);
		} else if("degree".equalsIgnoreCase(currentTag)){
			degreeValue = keyCode;
			degreeText.setText(label);
		} else if("industry".equalsIgnoreCase(currentTag)){
			industryValue = keyCode;
			industryText.setText(label);
		} else if("income".equalsIgnoreCase(currentTag)){
			incomeValue = keyCode;
			incomeText.setText(label);
		} else if("house".equalsIgnoreCase(currentTag)){
			houseValue = keyCode;
			houseText.setText(label);
		} else if("marriage".equalsIgnoreCase(currentTag)){
			marriageValue = keyCode;
			marriageText.setText(label);
		} else if("aim".equalsIgnoreCase(currentTag)){
			aimValue = keyCode;
			aimText.setText(label);
		}
	}
	
	/**
	 * Converts an incoming display label into a key for the field named by tag. A label not found
	 * among the catalog's values leaves the field unchanged, so at startup it stays null.
	 */
	private void applyOptionValue(String tag, String selected){
		if(tag.equalsIgnoreCase("")){
			LinkedHashMap<String, String> options = ProfileOptionCatalog.getYesNoOptions();
			if(options.containsValue(selected)){
				sexValue = ProfileOptionCatalog.findKeyByValue(options, selected);
			}
		} else if (tag.equalsIgnoreCase("location")){
			
			// This branch ignores selected and uses the name fields, which must already be set;
			// initViews sets them first.
			provinceCode = TableMessageList.getInstance()
					.getProvinceIdByName(provinceName);
			cityCode = TableMessageList.getInstance().getCityIdByName(
					provinceCode, cityName);
			districtCode = TableMessageList.getInstance()
					.getDistrictIdByName(provinceCode, cityCode,
							districtName);
		} else if (tag.equalsIgnoreCase("stature")){
			LinkedHashMap<String, String> options = ProfileOptionCatalog.getHeightOptions();
			if(options.containsValue(selected)){
				statureValue = ProfileOptionCatalog.findKeyByValue(options, selected);
			}
		} else if (tag.equalsIgnoreCase("avoirdupois")){
			LinkedHashMap<String, String> options = ProfileOptionCatalog.getWeightOptions();
			if(options.containsValue(selected)){
				avoirdupoisValue = ProfileOptionCatalog.findKeyByValue(options, selected);
			}
		} else if (tag.equalsIgnoreCase("degree")){
			LinkedHashMap<String, String> options = ProfileOptionCatalog.getChildrenOptions();
			if(options.containsValue(selected)){
				degreeValue = ProfileOptionCatalog.findKeyByValue(options, selected);
			}
		} else if (tag.equalsIgnoreCase("industry")){
			LinkedHashMap<String, String> options = ProfileOptionCatalog.getIndustryOptions();
			if(options.containsValue(selected)){
				industryValue = ProfileOptionCatalog.findKeyByValue(options, selected);
			}
		} else if (tag.equalsIgnoreCase("income")){
			LinkedHashMap<String, String> options = ProfileOptionCatalog.getRelationshipOptions();
			if(options.containsValue(selected)){
				incomeValue = ProfileOptionCatalog.findKeyByValue(options, selected);
			}
		} else if (tag.equalsIgnoreCase("house")){
			LinkedHashMap<String, String> options = ProfileOptionCatalog.getDrinkingOptions();
			if(options.containsValue(selected)){
				houseValue = ProfileOptionCatalog.findKeyByValue(options, selected);
			}
		} else if (tag.equalsIgnoreCase("marriage")){
			LinkedHashMap<String, String> options = ProfileOptionCatalog.getIncomeOptions();
			if(options.containsValue(selected)){
				marriageValue = ProfileOptionCatalog.findKeyByValue(options, selected);
			}
		} else if (tag.equalsIgnoreCase("aim")){
			LinkedHashMap<String, String> options = ProfileOptionCatalog.getSalaryOptions();
			if(options.containsValue(selected)){
				aimValue = ProfileOptionCatalog.findKeyByValue(options, selected);
			}
		}
	}


	@Override
	public void onAreaSelected(String province, String city, String district,
			String provinceId, String cityId) {
		/* 修改地区后保存数据 */
		provinceName = province;
		cityName = city;
		districtName = district;

		/* 根据地区名更新主键 */
		provinceCode = TableMessageList.getInstance().getProvinceIdByName(
				provinceName);
		// The city and district lookups use the ids the picker passed in, not the provinceCode
		// looked up just above.
		cityCode = TableMessageList.getInstance().getCityIdByName(provinceId,
				cityName);
		districtCode = TableMessageList.getInstance().getDistrictIdByName(
				provinceId, cityId, districtName);

		// Joins the non-empty parts with dashes. Example: province P, empty city, district D gives
		// P-D; an empty province with city C gives -C.
		StringBuilder locationBuilder = new StringBuilder();
		if (!StringUtil.isEmptyString(provinceName)) {
			locationBuilder.append(provinceName);
		}
		if (!StringUtil.isEmptyString(cityName)) {
			locationBuilder.append("-");
			locationBuilder.append(cityName);
		}
		if (!StringUtil.isEmptyString(districtName)) {
			locationBuilder.append("-");
			locationBuilder.append(districtName);
		}

		// If every part is empty, the old location label stays on screen.
		if (!StringUtil.isEmptyString(locationBuilder.toString())) {
			locationText.setText(locationBuilder.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Set while the watcher rewrites the text itself, so the nested afterTextChanged call that
	 * setText causes returns at once.
	 */
	private boolean isFilteringNick = false;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (isFilteringNick) {
			return;
		}
		String str = s.toString();
		if (TextFilter.needsFilter(str)) {
			// The cursor is read before setText resets it, then filteredPosition maps it into the
			// filtered string; a negative index means no cursor, so it goes to 0.
			int index = nickEdit.getSelectionStart();
			String filteredStr = TextFilter.filter(str);

			isFilteringNick = true;
			nickEdit.setText(filteredStr);
			if (index < 0) {
				nickEdit.setSelection(0);
			} else {
				nickEdit.setSelection(TextFilter.filteredPosition(str, index));
			}
			isFilteringNick = false;
		}
		/* 控制昵称长度 */
		if (12 - nickEdit.length() < 0) {
			// 设置EditText的内容为原内容的前12个字符
			String temp = nickEdit.getText().toString();
			Global.showToast("\u6635\u79f0\u4e0d\u80fd\u8d85\u8fc712\u4e2a\u5b57\u7b26\u5594~~");
			String truncated = temp.substring(0, 12);
			nickEdit.setText(truncated);
			// 设置新光标所在的位置
			nickEdit.setSelection(nickEdit.length());
		}
	}

	@Override
	protected void onRightButtonClick() {
		/* 判断信息是否填写完整 */
		if (StringUtil.isEmptyString(nickEdit.getText().toString())) {
			String tips = "";
			Global.showToast(tips);
			return;
		}
		submitUpdate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, whose findViewById calls need it.
		setContentView(R.layout.edit_basic_info);
		initViews();
	}

}
