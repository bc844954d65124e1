/*
 * Lets the user edit a set of profile details, keeping each row's display name in a TextView and
 * the matching option key in a String field. initViews fills the rows from the launching intent's
 * extras, and applyOption turns each incoming display name into its key. onViewTapped records the
 * tapped row's tag and option map, then opens a single-choice, multi-choice or area-picker dialog;
 * the dialog callbacks write the new key and label back. The save button runs validateInput and
 * then submitDetail, which posts keys and hometown codes, and onSuccess handles the reply and
 * closes the screen.
 */
package com.netease.citydate.ui.activity.information;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.database.TableMessageList;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.emoji.ProfileOptionCatalog;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.view.dialog.AreaPickerDialog;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.TextFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EditDetailInfo extends SwipeBackActivity implements AreaPickerDialog.AreaSelectListener {
	/**
	 * Option keys, not display names, for each single-choice row; they stay null until applyOption
	 * or a dialog pick sets them, and submitDetail sends them as they are.
	 */
	private String constellation;
	private String zodiac;
	private String physique;
	private String bloodType;
	private String companyType;
	private String smoke;
	private String drink;
	private String folk;
	private String vehicle;
	private String area;
	/**
	 * Hometown names as shown and picked; the matching codes below are resolved from these names
	 * through TableMessageList and are what gets submitted.
	 */
	private String nativeProvince;
	private String nativeCity;
	private String nativeCounty;
	private String nativeProvinceCode;
	private String nativeCityCode;
	private String nativeCountyCode;

	/**
	 * Option map and its value array for the dialog that is open, with the tag of the row that
	 * opened it; onViewTapped sets all three before showing a dialog, and the dialog callbacks
	 * read them back, so they must not change while it is open.
	 */
	private LinkedHashMap<String, String> optionMap;
	private String[] optionNames;
	private String currentTag;
	/**
	 * Option keys of the checked languages; the keys double as parameter indexes in submitDetail.
	 */
	private List<String> selectedLanguages = new ArrayList<String>();

	private RelativeLayout areaRL;
	private RelativeLayout nativeLocationRL;
	private RelativeLayout zodiacRL;
	private RelativeLayout constellationRL;
	private RelativeLayout physiqueRL;
	private RelativeLayout bloodTypeRL;
	private RelativeLayout companyTypeRL;
	private RelativeLayout languageRL;
	private RelativeLayout smokeRL;
	private RelativeLayout drinkRL;
	private RelativeLayout folkRL;
	private RelativeLayout vehicleRL;

	private TextView areaTv;
	private TextView nativeLocationTv;
	private TextView zodiacTv;
	private TextView constellationTv;
	private TextView physiqueTv;
	private TextView bloodTypeTv;
	private TextView companyTypeTv;
	private TextView languageTv;
	private TextView smokeTv;
	private TextView drinkTv;
	private TextView folkTv;
	private TextView vehicleTv;

	private EditText schoolEt;

	/**
	 * Preselects the item whose text equals key, ignoring case; the loop does not break, so with
	 * duplicates the last match wins, and -1 leaves nothing checked when the key is empty or not
	 * found. A tap commits at once through onOptionSelected.
	 */
	private void showSingleChoiceDialog(String title, String[] dialogItems, String key) {
		int clickItem = -1;
		if (!StringUtil.isEmptyString(key)) {
			for (int i = 0; i < dialogItems.length; i++) {
				if (key.equalsIgnoreCase(dialogItems[i])) {
					clickItem = i;
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setSingleChoiceItems(dialogItems, clickItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onOptionSelected(which);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Marks each item whose text matches any of the given names, ignoring case. Toggles only
	 * update the local checks array; only the positive button passes it to onLanguagesChecked, so
	 * cancelling or the negative button leaves selectedLanguages unchanged.
	 */
	private void showMultiChoiceDialog(String title, String[] dialogItems, List<String> originalSelectedLanguages) {
		final boolean[] checks = new boolean[dialogItems.length];
		if (originalSelectedLanguages != null) {
			for (String language : originalSelectedLanguages) {
				for (int i = 0; i < dialogItems.length; i++) {
					if (language.equalsIgnoreCase(dialogItems[i])) {
						checks[i] = true;
					}
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.setMultiChoiceItems(dialogItems, checks, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// The listener closes over this array, so the positive button later reads every
				// toggle made while the dialog was open.
				checks[which] = isChecked;
			}
		});
		builder.setPositiveButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onLanguagesChecked(checks);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Turns the language names from the intent into keys by reverse lookup in the getAreaOptions
	 * map, dropping names that map does not contain. It appends without clearing, so it relies on
	 * being run once, from initViews.
	 */
	private void restoreLanguages(List<String> originalSelectedLanguages) {
		if (originalSelectedLanguages != null) {
			LinkedHashMap<String, String> map = ProfileOptionCatalog.getAreaOptions();
			for (String language : originalSelectedLanguages) {
				if (map.containsValue(language)) {
					selectedLanguages.add(ProfileOptionCatalog.findKeyByValue(map, language));
				}
			}
		}
	}

	/**
	 * Rebuilds the selection from scratch, storing each checked position as a decimal string. For
	 * example, checks of {true, false, true} gives ["0", "2"], and those strings are then looked
	 * up as keys in optionMap to build the label.
	 */
	private void onLanguagesChecked(boolean[] checks) {
		selectedLanguages.clear();
		for (int i = 0; i < checks.length; i++) {
			if (checks[i]) {
				selectedLanguages.add(Integer.toString(i));
			}
		}
		List<String> names = ProfileOptionCatalog.mapKeysToValues(optionMap, selectedLanguages);
		languageTv.setText(StringUtil.joinStrings(names, ""));
	}

	/**
	 * Converts a display name into its option key for the row named by tag, using the same catalog
	 * map onViewTapped uses for that row. A name the map does not hold, null included, leaves the
	 * field as it was. A tag that matches no branch, such as "school", does nothing.
	 */
	private void applyOption(String tag, String resultLocation) {
		LinkedHashMap<String, String> map;
		if (tag.equalsIgnoreCase("zodiac")) {
			map = ProfileOptionCatalog.getMonthOptions();
			if (map.containsValue(resultLocation)) {
				zodiac = ProfileOptionCatalog.findKeyByValue(map, resultLocation);
			}
		} else if (tag.equalsIgnoreCase("area")) {
			map = ProfileOptionCatalog.getZodiacOptions();
			if (map.containsValue(resultLocation)) {
				area = ProfileOptionCatalog.findKeyByValue(map, resultLocation);
			}
		} else if (tag.equalsIgnoreCase("nativeLocation")) {
			// The hometown branch ignores resultLocation and reads the name fields, so
			// nativeProvince and nativeCity must be assigned first. The city lookup is scoped by
			// the province code it just found; the county code is not touched here.
			nativeProvinceCode = TableMessageList.getInstance().getProvinceIdByName(nativeProvince);
			nativeCityCode = TableMessageList.getInstance().getCityIdByName(nativeProvinceCode, nativeCity);
		} else if (tag.equalsIgnoreCase("constellation")) {
			map = ProfileOptionCatalog.getHoroscopeOptions();
			if (map.containsValue(resultLocation)) {
				constellation = ProfileOptionCatalog.findKeyByValue(map, resultLocation);
			}
		} else if (tag.equalsIgnoreCase("physique")) {
			map = ProfileOptionCatalog.getBloodTypeOptions();
			if (map.containsValue(resultLocation)) {
				physique = ProfileOptionCatalog.findKeyByValue(map, resultLocation);
			}
		} else if (tag.equalsIgnoreCase("bloodType")) {
			map = ProfileOptionCatalog.getRentOptions();
			if (map.containsValue(resultLocation)) {
				bloodType = ProfileOptionCatalog.findKeyByValue(map, resultLocation);
			}
		} else if (tag.equalsIgnoreCase("companyType")) {
			map = ProfileOptionCatalog.getAncestralOptions();
			if (map.containsValue(resultLocation)) {
				companyType = ProfileOptionCatalog.findKeyByValue(map, resultLocation);
			}
		} else if (tag.equalsIgnoreCase("smoke")) {
			map = ProfileOptionCatalog.getLevelOptions();
			if (map.containsValue(resultLocation)) {
				smoke = ProfileOptionCatalog.findKeyByValue(map, resultLocation);
			}
		} else if (tag.equalsIgnoreCase("drink")) {
			map = ProfileOptionCatalog.getRankOptions();
			if (map.containsValue(resultLocation)) {
				drink = ProfileOptionCatalog.findKeyByValue(map, resultLocation);
			}
		} else if (tag.equalsIgnoreCase("folk")) {
			map = ProfileOptionCatalog.getOccupationOptions();
			if (map.containsValue(resultLocation)) {
				folk = ProfileOptionCatalog.findKeyByValue(map, resultLocation);
			}
		} else if (tag.equalsIgnoreCase("vehicle")) {
			map = ProfileOptionCatalog.getCarTypeOptions();
			if (map.containsValue(resultLocation)) {
				vehicle = ProfileOptionCatalog.findKeyByValue(map, resultLocation);
			}
		}
	}

	/**
	 * Maps the tapped position back to its key through optionNames and optionMap, which must still
	 * hold the arrays from the last onViewTapped call. If currentTag matches no branch, no field
	 * changes and no label is set.
	 */
	private void onOptionSelected(int which) {
		String optionName = optionNames[which];
		String optionKey = ProfileOptionCatalog.findKeyByValue(optionMap, optionName);
		TextView tv = null;
		if ("area".equalsIgnoreCase(currentTag)) {
			area = optionKey;
			tv = areaTv;
		} else if ("zodiac".equalsIgnoreCase(currentTag)) {
			zodiac = optionKey;
			tv = zodiacTv;
		} else if ("constellation".equalsIgnoreCase(currentTag)) {
			constellation = optionKey;
			tv = constellationTv;
		} else if ("physique".equalsIgnoreCase(currentTag)) {
			physique = optionKey;
			tv = physiqueTv;
		} else if ("bloodType".equalsIgnoreCase(currentTag)) {
			bloodType = optionKey;
			tv = bloodTypeTv;
		} else if ("companyType".equalsIgnoreCase(currentTag)) {
			companyType = optionKey;
			tv = companyTypeTv;
		} else if ("smoke".equalsIgnoreCase(currentTag)) {
			smoke = optionKey;
			tv = smokeTv;
		} else if ("drink".equalsIgnoreCase(currentTag)) {
			drink = optionKey;
			tv = drinkTv;
		} else if ("folk".equalsIgnoreCase(currentTag)) {
			folk = optionKey;
			tv = folkTv;
		} else if ("vehicle".equalsIgnoreCase(currentTag)) {
			vehicle = optionKey;
			tv = vehicleTv;
		}

		if (tv != null) {
			tv.setText(optionName);
		}
	}

	/**
	 * Wires every row and then fills it from the intent extras, so the activity must be started
	 * with an extras Bundle. Each display value is put on the label first and then passed to
	 * applyOption to set the key field.
	 */
	private void initViews() {
		setTitleWithRightButton(getString(R.string.detail_info), getString(R.string.save));
		findViewById(R.id.titlebar).setBackgroundResource(R.drawable.titlebar_bg_top);
		findViewById(R.id.titlebarRightBtn).setBackgroundResource(R.drawable.titlebar_next_text_top_xml);

		areaRL = (RelativeLayout) findViewById(R.id.areaRL);
		// The tag string is how onViewTapped and onOptionSelected tell rows apart, so it must
		// match the strings they compare against.
		areaRL.setTag("area");
		areaRL.setOnTouchListener(touchListener);
		areaRL.setClickable(true);
		((TextView) areaRL.findViewById(R.id.titleTv)).setText(R.string.area);
		areaTv = (TextView) areaRL.findViewById(R.id.tv);

		nativeLocationRL = (RelativeLayout) findViewById(R.id.nativeLocationRL);
		nativeLocationRL.setTag("nativeLocation");
		nativeLocationRL.setOnTouchListener(touchListener);
		nativeLocationRL.setClickable(true);
		((TextView) nativeLocationRL.findViewById(R.id.titleTv)).setText(R.string.hometown);
		nativeLocationTv = (TextView) nativeLocationRL.findViewById(R.id.tv);

		zodiacRL = (RelativeLayout) findViewById(R.id.zodiacRL);
		zodiacRL.setTag("zodiac");
		zodiacRL.setOnTouchListener(touchListener);
		zodiacRL.setClickable(true);
		((TextView) zodiacRL.findViewById(R.id.titleTv)).setText(R.string.zodiac);
		zodiacTv = (TextView) zodiacRL.findViewById(R.id.tv);

		constellationRL = (RelativeLayout) findViewById(R.id.constellationRL);
		constellationRL.setTag("constellation");
		constellationRL.setOnTouchListener(touchListener);
		constellationRL.setClickable(true);
		((TextView) constellationRL.findViewById(R.id.titleTv)).setText(R.string.constellation);
		constellationTv = (TextView) constellationRL.findViewById(R.id.tv);

		physiqueRL = (RelativeLayout) findViewById(R.id.physiqueRL);
		physiqueRL.setTag("physique");
		physiqueRL.setOnTouchListener(touchListener);
		physiqueRL.setClickable(true);
		((TextView) physiqueRL.findViewById(R.id.titleTv)).setText(R.string.physique);
		physiqueTv = (TextView) physiqueRL.findViewById(R.id.tv);

		bloodTypeRL = (RelativeLayout) findViewById(R.id.bloodTypeRL);
		bloodTypeRL.setTag("bloodType");
		bloodTypeRL.setOnTouchListener(touchListener);
		bloodTypeRL.setClickable(true);
		((TextView) bloodTypeRL.findViewById(R.id.titleTv)).setText(R.string.bloodType);
		bloodTypeTv = (TextView) bloodTypeRL.findViewById(R.id.tv);

		companyTypeRL = (RelativeLayout) findViewById(R.id.companyTypeRL);
		companyTypeRL.setTag("companyType");
		companyTypeRL.setOnTouchListener(touchListener);
		companyTypeRL.setClickable(true);
		((TextView) companyTypeRL.findViewById(R.id.titleTv)).setText(R.string.companyType);
		companyTypeTv = (TextView) companyTypeRL.findViewById(R.id.tv);

		schoolEt = (EditText) findViewById(R.id.schoolEt);
		schoolEt.addTextChangedListener(new TextWatcher() {
			// Guards against re-entry: the setText below fires afterTextChanged again, and without
			// this flag the watcher would call itself.
			private boolean mEditing = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mEditing) {
					return;
				}
				String tmpStr = s.toString();
				// Leaves the text untouched when TextFilter reports nothing to filter, so ordinary
				// typing does not reset the cursor.
				if (!TextFilter.needsFilter(tmpStr)) {
					return;
				}
				int cursor = schoolEt.getSelectionStart(); // 当前光标位置
				tmpStr = TextFilter.filter(tmpStr);
				mEditing = true;
				schoolEt.setText(tmpStr);
				// A negative selection start means there is no cursor, so the cursor goes to the
				// start; otherwise TextFilter.filteredPosition maps the old cursor position into
				// the filtered text.
				if (cursor < 0) {
					schoolEt.setSelection(0);
				} else {
					schoolEt.setSelection(TextFilter.filteredPosition(s.toString(), cursor));
				}
				mEditing = false;
			}
		});

		languageRL = (RelativeLayout) findViewById(R.id.languageRL);
		languageRL.setTag("language");
		languageRL.setOnTouchListener(touchListener);
		languageRL.setClickable(true);
		((TextView) languageRL.findViewById(R.id.titleTv)).setText(R.string.language);
		languageTv = (TextView) languageRL.findViewById(R.id.tv);

		smokeRL = (RelativeLayout) findViewById(R.id.smokeRL);
		smokeRL.setTag("smoke");
		smokeRL.setOnTouchListener(touchListener);
		smokeRL.setClickable(true);
		((TextView) smokeRL.findViewById(R.id.titleTv)).setText(R.string.smoke);
		smokeTv = (TextView) smokeRL.findViewById(R.id.tv);

		drinkRL = (RelativeLayout) findViewById(R.id.drinkRL);
		drinkRL.setTag("drink");
		drinkRL.setOnTouchListener(touchListener);
		drinkRL.setClickable(true);
		((TextView) drinkRL.findViewById(R.id.titleTv)).setText(R.string.drink);
		drinkTv = (TextView) drinkRL.findViewById(R.id.tv);

		folkRL = (RelativeLayout) findViewById(R.id.folkRL);
		folkRL.setTag("folk");
		folkRL.setOnTouchListener(touchListener);
		folkRL.setClickable(true);
		((TextView) folkRL.findViewById(R.id.titleTv)).setText(R.string.folk);
		folkTv = (TextView) folkRL.findViewById(R.id.tv);

		vehicleRL = (RelativeLayout) findViewById(R.id.vehicleRL);
		vehicleRL.setTag("vehicle");
		vehicleRL.setOnTouchListener(touchListener);
		vehicleRL.setClickable(true);
		((TextView) vehicleRL.findViewById(R.id.titleTv)).setText(R.string.vehicle);
		vehicleTv = (TextView) vehicleRL.findViewById(R.id.tv);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		areaTv.setText(bundle.getString("area"));
		applyOption("area", bundle.getString("area"));
		// Hometown names have to be set before applyOption("nativeLocation", ...), because that
		// branch reads these fields rather than its argument.
		nativeProvince = bundle.getString("nativeProvince");
		nativeCity = bundle.getString("nativeCity");
		nativeLocationTv.setText(nativeProvince + "-" + nativeCity);
		applyOption("nativeLocation", "");
		zodiacTv.setText(bundle.getString("zodiac"));
		applyOption("zodiac", bundle.getString("zodiac"));
		constellationTv.setText(bundle.getString("constellation"));
		applyOption("constellation", bundle.getString("constellation"));
		physiqueTv.setText(bundle.getString("physique"));
		applyOption("physique", bundle.getString("physique"));
		bloodTypeTv.setText(bundle.getString("bloodType"));
		applyOption("bloodType", bundle.getString("bloodType"));
		companyTypeTv.setText(bundle.getString("companyType"));
		applyOption("companyType", bundle.getString("companyType"));
		schoolEt.setText(bundle.getString("school"));
		schoolEt.requestFocus();
		schoolEt.clearFocus();
		applyOption("school", bundle.getString("school"));
		// The languages array list feeds both the joined label and restoreLanguages, which builds
		// the key list that validateInput and submitDetail use.
		languageTv.setText(StringUtil.joinStrings(bundle.getStringArrayList("language"), ""));
		restoreLanguages(bundle.getStringArrayList("language"));
		smokeTv.setText(bundle.getString("smoke"));
		applyOption("smoke", bundle.getString("smoke"));
		drinkTv.setText(bundle.getString("drink"));
		applyOption("drink", bundle.getString("drink"));
		folkTv.setText(bundle.getString("folk"));
		applyOption("folk", bundle.getString("folk"));
		vehicleTv.setText(bundle.getString("vehicle"));
		applyOption("vehicle", bundle.getString("vehicle"));

	}

	/**
	 * Posts keys and codes rather than display names, plus the school text as typed. Each selected
	 * language becomes its own parameter, named with the key in brackets and carrying that key as
	 * its value; ["0", "2"] gives language[0]=0 and language[2]=2. The hometown county code is not
	 * sent.
	 */
	private void submitDetail() {
		NetRequestBean netRequestObject = new NetRequestBean();
		netRequestObject.setUrl(ApiUrls.updateUserDetailUrl);
		netRequestObject.setBizType(BizType.UPDATEUSERDETAIL);
		netRequestObject.setRequestHttpType(HttpMethod2.Post);
		netRequestObject.addParameter("area", area);
		netRequestObject.addParameter("nativeProvince", nativeProvinceCode);
		netRequestObject.addParameter("nativeCity", nativeCityCode);
		netRequestObject.addParameter("zodiac", zodiac);
		netRequestObject.addParameter("constellation", constellation);
		netRequestObject.addParameter("physique", physique);
		netRequestObject.addParameter("bloodType", bloodType);
		netRequestObject.addParameter("companyType", companyType);
		netRequestObject.addParameter("school", schoolEt.getText().toString());
		netRequestObject.addParameter("smoke", smoke);
		netRequestObject.addParameter("drink", drink);
		netRequestObject.addParameter("folk", folk);
		netRequestObject.addParameter("vehicle", vehicle);
		for (String language : selectedLanguages) {
			netRequestObject.addParameter("language[" + language + "]", language);
		}
		// The request carries BizType.UPDATEUSERDETAIL, which is the type onSuccess checks before
		// acting on the reply.
		new NetConnector(this, apiCallbackHandler, netRequestObject).execute();
	}

	/**
	 * Checks the fields in a fixed order and stops at the first empty one. It returns true only
	 * when every single-choice key, the school text and at least one language are present. The
	 * hometown is not checked, and any failure shows a toast and returns false.
	 */
	private boolean validateInput() {
		String msg = "";
		if (StringUtil.isEmptyString(area)) {
		} else if (StringUtil.isEmptyString(zodiac)) {
		} else if (StringUtil.isEmptyString(constellation)) {
		} else if (StringUtil.isEmptyString(physique)) {
		} else if (StringUtil.isEmptyString(bloodType)) {
		} else if (StringUtil.isEmptyString(companyType)) {
		} else if (StringUtil.isEmptyString(smoke)) {
		} else if (StringUtil.isEmptyString(drink)) {
		} else if (StringUtil.isEmptyString(folk)) {
		} else if (StringUtil.isEmptyString(vehicle)) {
		} else if (StringUtil.isEmptyString(schoolEt.getText().toString())) {
		} else if (StringUtil.isEmptyList(selectedLanguages)) {
		} else {
			return true;
		}

		Global.showToast(msg);
		return false;
	}

	@Override
	protected void onViewTapped(View v) {
		// Stores the tag for the later dialog callback. For the single-choice rows, the
		// preselected text is optionMap.get(field), the display name of the stored key, so a row
		// with no key opens with nothing checked.
		currentTag = v.getTag().toString();
		if ("area".equalsIgnoreCase(currentTag)) {
			optionMap = ProfileOptionCatalog.getZodiacOptions();
			optionNames = ProfileOptionCatalog.valuesToArray(optionMap);
			showSingleChoiceDialog("", optionNames, optionMap.get(area));
		} else if ("nativeLocation".equalsIgnoreCase(currentTag)) {
			// The hometown row hands its current names and codes to the picker and returns at
			// once; the result comes back through onAreaSelected, not through currentTag.
			AreaPickerDialog dialog = new AreaPickerDialog(false);
			dialog.show(this, this, nativeProvince, nativeCity, nativeCounty, nativeProvinceCode, nativeCityCode,
					nativeCountyCode);
			return;
		} else if ("zodiac".equalsIgnoreCase(currentTag)) {
			optionMap = ProfileOptionCatalog.getMonthOptions();
			optionNames = ProfileOptionCatalog.valuesToArray(optionMap);
			showSingleChoiceDialog("", optionNames, optionMap.get(zodiac));
		} else if ("constellation".equalsIgnoreCase(currentTag)) {
			optionMap = ProfileOptionCatalog.getHoroscopeOptions();
			optionNames = ProfileOptionCatalog.valuesToArray(optionMap);
			showSingleChoiceDialog("", optionNames, optionMap.get(constellation));
		} else if ("physique".equalsIgnoreCase(currentTag)) {
			optionMap = ProfileOptionCatalog.getBloodTypeOptions();
			optionNames = ProfileOptionCatalog.valuesToArray(optionMap);
			showSingleChoiceDialog("", optionNames, optionMap.get(physique));
		} else if ("bloodType".equalsIgnoreCase(currentTag)) {
			optionMap = ProfileOptionCatalog.getRentOptions();
			optionNames = ProfileOptionCatalog.valuesToArray(optionMap);
			showSingleChoiceDialog("", optionNames, optionMap.get(bloodType));
		} else if ("companyType".equalsIgnoreCase(currentTag)) {
			optionMap = ProfileOptionCatalog.getAncestralOptions();
			optionNames = ProfileOptionCatalog.valuesToArray(optionMap);
			showSingleChoiceDialog("", optionNames, optionMap.get(companyType));
		} else if ("smoke".equalsIgnoreCase(currentTag)) {
			optionMap = ProfileOptionCatalog.getLevelOptions();
			optionNames = ProfileOptionCatalog.valuesToArray(optionMap);
			showSingleChoiceDialog("", optionNames, optionMap.get(smoke));
		} else if ("drink".equalsIgnoreCase(currentTag)) {
			optionMap = ProfileOptionCatalog.getRankOptions();
			optionNames = ProfileOptionCatalog.valuesToArray(optionMap);
			showSingleChoiceDialog("", optionNames, optionMap.get(drink));
		} else if ("folk".equalsIgnoreCase(currentTag)) {
			optionMap = ProfileOptionCatalog.getOccupationOptions();
			optionNames = ProfileOptionCatalog.valuesToArray(optionMap);
			showSingleChoiceDialog("", optionNames, optionMap.get(folk));
		} else if ("vehicle".equalsIgnoreCase(currentTag)) {
			optionMap = ProfileOptionCatalog.getCarTypeOptions();
			optionNames = ProfileOptionCatalog.valuesToArray(optionMap);
			showSingleChoiceDialog("", optionNames, optionMap.get(vehicle));
		} else if ("language".equalsIgnoreCase(currentTag)) {
			optionMap = ProfileOptionCatalog.getAreaOptions();
			optionNames = ProfileOptionCatalog.valuesToArray(optionMap);
			// The stored keys are turned into names here because showMultiChoiceDialog matches
			// names against optionNames to set the initial checks.
			showMultiChoiceDialog("", optionNames,
					ProfileOptionCatalog.mapKeysToValues(optionMap, selectedLanguages));
		}
	}

	@Override
	public void onSuccess(BizType bizType, Bundle data) {
		// Parses the raw response string into an ApiResult with Gson; when handleErrorResult
		// reports an error, the user is sent to login and nothing else happens.
		NetResponseBean netResponseBean = (NetResponseBean) data.getSerializable("netResponseBean");
		ApiResult result = new Gson().fromJson(netResponseBean.getResponseString(),
				ApiResult.class);
		if (handleErrorResult(result)) {
			redirectToLogin();
			return;
		}
		if (bizType == BizType.UPDATEUSERDETAIL) {
			// Only an "update" key is acted on. A value of "0" also opens the personal center, and
			// any other value only shows a toast; either way the screen finishes. A reply with a
			// different key leaves the screen open.
			if ("update".equalsIgnoreCase(result.getKey())) {
				if ("0".equalsIgnoreCase(result.getValue())) {
					Global.showToast("");
					Global.home.openPersonalCenter();
				} else {
					Global.showToast("");
				}
				finishWithAnimation();
			}
		}
	}

	@Override
	public void onResult(ReturnType returnType, BizType bizType, Bundle data) {
		// Adds nothing to the inherited handling; it only delegates to the superclass.
		super.onResult(returnType, bizType, data);
	}

	@Override
	public void onAreaSelected(String provinceName, String cityName, String districtName, String resultLocationUp,
			String resultLocationMid) {
		nativeProvince = provinceName;
		nativeCity = cityName;
		nativeCounty = districtName;

		// Province code is found by name, but the city and district lookups are scoped by the
		// picker's resultLocationUp and resultLocationMid values, not by the province code
		// resolved on this line.
		nativeProvinceCode = TableMessageList.getInstance().getProvinceIdByName(nativeProvince);
		nativeCityCode = TableMessageList.getInstance().getCityIdByName(resultLocationUp, nativeCity);
		nativeCountyCode = TableMessageList.getInstance().getDistrictIdByName(resultLocationUp, resultLocationMid,
				nativeCounty);

		// Builds the label from the non-empty parts: province "A" and city "B" give "A-B",
		// province only gives "A", city only gives "-B". If both are empty, the old label is kept.
		StringBuilder sb = new StringBuilder();
		if (!StringUtil.isEmptyString(nativeProvince)) {
			sb.append(nativeProvince);
		}
		if (!StringUtil.isEmptyString(nativeCity)) {
			sb.append("-");
			sb.append(nativeCity);
		}
		if (!StringUtil.isEmptyString(sb.toString())) {
			nativeLocationTv.setText(sb.toString());
		}
	}

	@Override
	protected void onRightButtonClick() {
		// Submits only after validateInput passes, so no request goes out while any required field
		// is empty.
		if (validateInput()) {
			submitDetail();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById call there looks up
		// views in it.
		setContentView(R.layout.edit_detail_info);
		initViews();
	}
}
