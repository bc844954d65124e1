/*
 * Builds a member-search screen with two pages in a ViewPager: a page of filter rows and a page
 * for typing a member id. Each filter row opens a single-choice dialog, a RangeSelectorDialog or
 * an AreaPickerDialog, and the matching callback writes the chosen code into a field and its label
 * into that row. restoreSearchState fills the fields from saved SEARCH_* preferences after an
 * earlier search, or else from the stored profile JSON, so it must run after initViews. The title
 * bar's right button sends either a condition search or an id lookup through NetConnector, and
 * onSuccess opens SearchList or UserInfo with the raw response.
 */
package com.netease.citydate.ui.activity.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.netease.citydate.login.bean.ProfileExtra;
import com.netease.citydate.login.bean.UserProfile2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.adapter.ViewPagerAdapter;
import com.netease.citydate.ui.view.dialog.AreaPickerDialog;
import com.netease.citydate.ui.view.dialog.RangeSelectorDialog;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.TextFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchRequest extends SwipeBackActivity implements AreaPickerDialog.AreaSelectListener,
        RangeSelectorDialog.OnRangeSelectedListener {

    /**
     * Labels of the option map last shown in a single-choice dialog; onOptionChosen indexes this
     * array with the clicked position, so it must belong to the same row as optionMap.
     */
    private String[] optionLabels;
    /**
     * Code-to-label map for the dialog that is open; onOptionChosen turns the chosen label back
     * into its code through this map.
     */
    private LinkedHashMap<String, String> optionMap;
    /**
     * Records whether the location row or the hometown row opened the area picker, because
     * onAreaSelected has no other way to tell them apart. It starts empty, so neither branch there
     * matches before a picker has been opened.
     */
    private String pendingPickerKey = "";
    /**
     * Tag of the filter row clicked last; onOptionChosen branches on it to decide which code field
     * and which value view receive the choice.
     */
    private String currentFilterKey;
    /**
     * Codes for the core filters, sent to the server and saved under SEARCH_* keys; an empty sex,
     * aim, age, province, city or marriage code stops searchByCondition with a toast.
     */
    private String sexCode;
    private String aimCode;
    /**
     * Each range is kept as both display text and code; the texts and codes are handed back to
     * RangeSelectorDialog so it opens on the current range.
     */
    private String ageBeginText;
    private String ageBeginCode;
    private String ageEndText;
    private String ageEndCode;
    /**
     * Search area codes; restoreSearchState makes all three non-empty by falling back to the
     * located area and then to fixed codes.
     */
    private String provinceCode;
    private String cityCode;
    private String districtCode;
    private String marriageCode;
    /**
     * Height range for the stature row, which is hidden until the extra rows are expanded; its
     * codes are sent only while expanded.
     */
    private String statureBeginText;
    private String heightBeginCode;
    private String statureEndText;
    private String heightEndCode;
    private String degreeCode;
    private String industryCode;
    private String incomeCode;
    private String houseCode;
    /**
     * Hometown codes and names; the names feed the hometown picker and its row text, and the codes
     * are sent only while the extra rows are expanded.
     */
    private String nativeProvinceCode;
    private String nativeProvinceText;
    private String nativeCityCode;
    private String nativeCityText;
    private String nativeDistrictCode;
    private String nativeDistrictText;
    /**
     * Pages handed to ViewPagerAdapter: index 0 is the condition page and index 1 the id page.
     * onSearchClicked, onSwipe and the tab listeners all rely on this order.
     */
    private List<View> pageViews = new ArrayList<View>();
    /**
     * Tab indicator that slides between the two halves of the bar whenever the selected page
     * changes.
     */
    private LinearLayout tabBarLayout;
    private TextView titleConditionTv;
    private TextView titleIdTv;
    private ViewPager viewPager;
    private RelativeLayout sexLayout;
    private TextView sexValueTv;
    private RelativeLayout aimLayout;
    private TextView aimValueTv;
    private RelativeLayout ageLayout;
    private TextView ageValueTv;

    private RelativeLayout locationLayout;
    private TextView locationValueTv;
    /**
     * Names of the chosen search area, kept to rebuild the row text and to preselect the area
     * picker; the district name is not shown in the row.
     */
    private String locationProvinceText;
    private String locationCityText;
    private String locationDistrictText;

    private RelativeLayout marriageLayout;
    private TextView marriageValueTv;
    private RelativeLayout statureLayout;
    private TextView statureValueTv;
    private RelativeLayout degreeLayout;
    private TextView degreeValueTv;
    private RelativeLayout industryLayout;
    private TextView industryValueTv;
    private RelativeLayout incomeLayout;
    private TextView incomeValueTv;
    private RelativeLayout houseLayout;
    private TextView houseValueTv;
    private RelativeLayout hometownLayout;
    private TextView hometownValueTv;
    /**
     * Member id field on page 1, with its clear button beside it.
     */
    private EditText memberIdEt;
    private ImageView memberIdDelBtn;
    /**
     * Its text doubles as state: while it reads the show_less string the extra rows are open, and
     * searchByCondition and onSuccess then include their values.
     */
    private Button showHideBtn;
    /**
     * Last id read from the field by searchById.
     */
    private String memberIdInput;
    private View conditionView;
    private View idView;
    /**
     * Shows or hides the soft keyboard for the id field when the pages switch.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Shows a cancelable single-choice list and preselects the entry equal to toCheck, ignoring
     * case. index stays -1, meaning nothing checked, when toCheck is empty or matches no entry.
     * The loop does not stop at a match, so with duplicates the last one wins. Example: options
     * {"a", "B"} and toCheck "b" give index 1.
     */
    private void showChoiceDialog(String title, String[] optionArr, String toCheck) {
        int index = -1;
        if (!StringUtil.isEmptyString(toCheck)) {
            for (int i = 0; i < optionArr.length; i++) {
                if (toCheck.equalsIgnoreCase(optionArr[i])) {
                    index = i;
                }
            }
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(title);
        dialogBuilder.setSingleChoiceItems(optionArr, index, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping an item commits the choice at once and closes the dialog; there is no
                // confirm button.
                onOptionChosen(which);
                dialog.dismiss();
            }
        });
        // The negative button only dismisses, leaving every code and row label as it was.
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Turns the clicked position into its label, the label into its code through optionMap, and
     * stores the code in the field chosen by currentFilterKey. Age and stature use range dialogs,
     * so their branches return without touching anything; an unknown key also returns, which keeps
     * tv from being null at setText.
     */
    private void onOptionChosen(int which) {
        String value = optionLabels[which];
        // Relies on optionMap and optionLabels having been set together by filterClickListener for
        // the same row before the dialog opened.
        String key = ProfileOptionCatalog.findKeyByValue(optionMap, value);
        TextView tv = null;
        if ("sex".equalsIgnoreCase(currentFilterKey)) {
            sexCode = key;
            tv = sexValueTv;
        } else if ("aim".equalsIgnoreCase(currentFilterKey)) {
            aimCode = key;
            tv = aimValueTv;
        } else if ("age".equalsIgnoreCase(currentFilterKey)) {
            return;
        } else if ("marriage".equalsIgnoreCase(currentFilterKey)) {
            marriageCode = key;
            tv = marriageValueTv;
        } else if ("stature".equalsIgnoreCase(currentFilterKey)) {
            return;
        } else if ("degree".equalsIgnoreCase(currentFilterKey)) {
            degreeCode = key;
            tv = degreeValueTv;
        } else if ("industry".equalsIgnoreCase(currentFilterKey)) {
            industryCode = key;
            tv = industryValueTv;
        } else if ("income".equalsIgnoreCase(currentFilterKey)) {
            incomeCode = key;
            tv = incomeValueTv;
        } else if ("house".equalsIgnoreCase(currentFilterKey)) {
            houseCode = key;
            tv = houseValueTv;
        } else {
            return;
        }
        // The row shows the label itself, not the code.
        tv.setText(value);
    }

    /**
     * Sets the title bar text and backgrounds, then builds both pages. initConditionPage must run
     * first, because it inflates conditionView and idView, which the other two steps search for
     * their rows and fields.
     */
    private void initViews() {
        this.setTitleWithRightButton(getString(R.string.search_member), getString(R.string.search));
        findViewById(R.id.titlebar).setBackgroundResource(R.drawable.titlebar_bg_top);
        findViewById(R.id.titlebarRightBtn).setBackgroundResource(R.drawable.titlebar_next_text_top_xml);

        initConditionPage();
        initConditionFilters();
        initIdPage();
    }

    private void initConditionPage() {
        // Kept in a field because the page listener uses it later to move keyboard focus.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabBarLayout = (LinearLayout) findViewById(R.id.tabBarChoiceLL);
        // Both pages are inflated without a parent, so they are not attached to any view until the
        // ViewPager shows them.
        conditionView = inflater.inflate(R.layout.search_request_by_condition, null);
        idView = inflater.inflate(R.layout.search_request_by_id, null);

        pageViews.add(conditionView);
        pageViews.add(idView);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // Only page selection matters here; the scroll callbacks below are left empty.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int currentPageIndex) {
                Animation animation = null;
                // The indicator moves by half the screen width, one step per tab. Example: on a
                // 720-pixel-wide screen, selecting page 0 slides it from x=360 back to 0, and page
                // 1 slides it from 0 to 360.
                final int totalWidth = Global.getScreenWidth();
                // From and to Y are the same value, so the animation moves the bar only
                // horizontally.
                final float tabBarViewTop = tabBarLayout.getTop();
                switch (currentPageIndex) {
                case 0:
                    animation = new TranslateAnimation(totalWidth / 2, 0, tabBarViewTop, tabBarViewTop);
                    // setFillAfter keeps the indicator at its end position after the 300 ms slide;
                    // without it, the bar would jump back when the animation ends.
                    animation.setFillAfter(true);
                    animation.setDuration(300);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Back on the condition page, the id field loses focus and the
                            // keyboard is hidden once the slide ends.
                            memberIdEt.clearFocus();
                            inputMethodManager.hideSoftInputFromWindow(memberIdEt.getWindowToken(), 0);
                        }
                    });
                    break;
                case 1:
                    animation = new TranslateAnimation(0, totalWidth / 2, tabBarViewTop, tabBarViewTop);
                    animation.setFillAfter(true);
                    animation.setDuration(300);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // On the id page the field takes focus and the keyboard opens once the
                            // slide ends.
                            memberIdEt.requestFocus();
                            inputMethodManager.showSoftInput(memberIdEt, 0);
                        }
                    });
                    break;
                default:
                    // Any other index gets no animation, so the method returns before
                    // startAnimation could receive null.
                    return;
                }
                tabBarLayout.startAnimation(animation);
            }
            
            @Override
            public void onPageScrolled(int index, float offset, int diff) {
            }
            
            @Override
            public void onPageScrollStateChanged(int index) {
            }
        });
        
        titleConditionTv = (TextView) findViewById(R.id.title_condition_Tv);
        titleConditionTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Smooth-scrolls to the page; onPageSelected above then runs the indicator
                // animation.
                viewPager.setCurrentItem(0, true);
            }
        });
        
        titleIdTv = (TextView) findViewById(R.id.title_id_Tv);
        titleIdTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });
    }

    /**
     * Binds every filter row on the condition page. Each row's tag names its filter, all rows
     * share filterClickListener, and that tag is how the listener and onOptionChosen tell the rows
     * apart. Every row reuses the same titleTv and tv ids, so each lookup must go through its row
     * rather than the page.
     */
    private void initConditionFilters() {
        sexLayout = (RelativeLayout) conditionView.findViewById(R.id.sexRL);
        sexLayout.setTag("sex");
        sexLayout.setOnClickListener(filterClickListener);
        TextView titleTv = (TextView) sexLayout.findViewById(R.id.titleTv);
        titleTv.setText(R.string.sex);
        sexValueTv = (TextView) sexLayout.findViewById(R.id.tv);

        aimLayout = (RelativeLayout) conditionView.findViewById(R.id.aimRL);
        aimLayout.setTag("aim");
        aimLayout.setOnClickListener(filterClickListener);
        titleTv = (TextView) aimLayout.findViewById(R.id.titleTv);
        titleTv.setText(R.string.aim);
        aimValueTv = (TextView) aimLayout.findViewById(R.id.tv);

        ageLayout = (RelativeLayout) conditionView.findViewById(R.id.ageRL);
        ageLayout.setTag("age");
        ageLayout.setOnClickListener(filterClickListener);
        titleTv = (TextView) ageLayout.findViewById(R.id.titleTv);
        titleTv.setText(R.string.age);
        ageValueTv = (TextView) ageLayout.findViewById(R.id.tv);

        locationLayout = (RelativeLayout) conditionView.findViewById(R.id.locationRL);
        locationLayout.setTag("location");
        locationLayout.setOnClickListener(filterClickListener);
        titleTv = (TextView) locationLayout.findViewById(R.id.titleTv);
        titleTv.setText(R.string.location);
        locationValueTv = (TextView) locationLayout.findViewById(R.id.tv);

        marriageLayout = (RelativeLayout) conditionView.findViewById(R.id.marriageRL);
        marriageLayout.setTag("marriage");
        marriageLayout.setOnClickListener(filterClickListener);
        titleTv = (TextView) marriageLayout.findViewById(R.id.titleTv);
        titleTv.setText(R.string.marriage);
        marriageValueTv = (TextView) marriageLayout.findViewById(R.id.tv);
        
        statureLayout = (RelativeLayout) conditionView.findViewById(R.id.statureRL);
        statureLayout.setTag("stature");
        statureLayout.setOnClickListener(filterClickListener);
        titleTv = (TextView) statureLayout.findViewById(R.id.titleTv);
        titleTv.setText(R.string.stature);
        statureValueTv = (TextView) statureLayout.findViewById(R.id.tv);
        // Stature and the five rows after it start hidden; showMoreListener reveals them, and only
        // then does searchByCondition send their values.
        statureLayout.setVisibility(View.GONE);
        
        degreeLayout = (RelativeLayout) conditionView.findViewById(R.id.degreeRL);
        degreeLayout.setTag("degree");
        degreeLayout.setOnClickListener(filterClickListener);
        titleTv = (TextView) degreeLayout.findViewById(R.id.titleTv);
        titleTv.setText(R.string.degree);
        degreeValueTv = (TextView) degreeLayout.findViewById(R.id.tv);
        degreeLayout.setVisibility(View.GONE);

        industryLayout = (RelativeLayout) conditionView.findViewById(R.id.industryRL);
        industryLayout.setTag("industry");
        industryLayout.setOnClickListener(filterClickListener);
        titleTv = (TextView) industryLayout.findViewById(R.id.titleTv);
        titleTv.setText(R.string.industry);
        industryValueTv = (TextView) industryLayout.findViewById(R.id.tv);
        industryLayout.setVisibility(View.GONE);

        incomeLayout = (RelativeLayout) conditionView.findViewById(R.id.incomeRL);
        incomeLayout.setTag("income");
        incomeLayout.setOnClickListener(filterClickListener);
        titleTv = (TextView) incomeLayout.findViewById(R.id.titleTv);
        titleTv.setText(R.string.income);
        incomeValueTv = (TextView) incomeLayout.findViewById(R.id.tv);
        incomeLayout.setVisibility(View.GONE);

        houseLayout = (RelativeLayout) conditionView.findViewById(R.id.houseRL);
        houseLayout.setTag("house");
        houseLayout.setOnClickListener(filterClickListener);
        titleTv = (TextView) houseLayout.findViewById(R.id.titleTv);
        titleTv.setText(R.string.house);
        houseValueTv = (TextView) houseLayout.findViewById(R.id.tv);
        houseLayout.setVisibility(View.GONE);

        hometownLayout = (RelativeLayout) conditionView.findViewById(R.id.hometownRL);
        hometownLayout.setTag("hometown");
        hometownLayout.setOnClickListener(filterClickListener);
        titleTv = (TextView) hometownLayout.findViewById(R.id.titleTv);
        titleTv.setText(R.string.hometown);
        hometownValueTv = (TextView) hometownLayout.findViewById(R.id.tv);
        hometownLayout.setVisibility(View.GONE);

        showHideBtn = (Button) conditionView.findViewById(R.id.showHideBtn);
        // The toggle button's text, set through showMoreListener, records whether the extra rows
        // are open.
        showHideBtn.setOnClickListener(showMoreListener);
    }

    /**
     * Wires the member id field: a watcher shows or hides the clear button and strips the
     * characters TextFilter flags, and the clear button empties the field.
     */
    private void initIdPage() {
        memberIdEt = (EditText) idView.findViewById(R.id.memberIdEt);
        memberIdEt.addTextChangedListener(new TextWatcher() {

            // guards against re-entry when setText below fires this watcher again
            private boolean isChanged = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field holds text; this also runs for
                // the setText calls below and for the clear button itself.
                if (StringUtil.isEmptyString(s.toString())) {
                    memberIdDelBtn.setVisibility(View.GONE);
                } else {
                    memberIdDelBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    return;
                }
                String str = s.toString();
                boolean flag = TextFilter.needsFilter(str);
                if (flag) {
                    // After filtering, the cursor moves left by the number of characters removed.
                    // Example: a 5-character text with the cursor at 5 that filters down to 3
                    // characters puts the cursor at 3. A negative selection start resets the
                    // cursor to 0.
                    int selectionEndIndex = memberIdEt.getSelectionStart();
                    int lengthBeforeReplace = str.length();
                    str = TextFilter.filter(str);
                    int lengthAfterReplace = str.length();
                    isChanged = true;
                    memberIdEt.setText(str);
                    if (selectionEndIndex < 0) {
                        memberIdEt.setSelection(0);
                    } else {
                        memberIdEt.setSelection(selectionEndIndex - (lengthBeforeReplace - lengthAfterReplace));
                    }
                    // Cleared only after setSelection, so the next edit by the user is filtered
                    // again.
                    isChanged = false;
                }
            }
        });

        // Assigned after the watcher is added; the watcher first reads it on a text change, by
        // which time this line has run.
        memberIdDelBtn = (ImageView) idView.findViewById(R.id.memberIdDelBtn);
        memberIdDelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the text passes through the watcher, which hides this button again.
                memberIdEt.setText("");
            }
        });
    }

    /**
     * Fills the filter codes and their row labels. After an earlier search the codes come back
     * from the SEARCH_* preferences; on the first search they are derived from the stored profile
     * JSON, with fixed codes for the extra filters. A row whose code stays empty keeps the text
     * from its layout.
     */
    private void restoreSearchState() {
        // SEARCH_before is set by searchByCondition once a condition search has passed validation.
        boolean isFirstTimeSearch = !PreferenceData.getBoolean("SEARCH_before");
        if (!isFirstTimeSearch) {
            sexCode = PreferenceData.getRawString("SEARCH_sex");
            aimCode = PreferenceData.getRawString("SEARCH_aim");
            ageBeginCode = PreferenceData.getRawString("SEARCH_ageBegin");
            ageEndCode = PreferenceData.getRawString("SEARCH_ageEnd");
            provinceCode = PreferenceData.getRawString("SEARCH_province");
            cityCode = PreferenceData.getRawString("SEARCH_city");
            // The district is saved and read under the SEARCH_distinct key; searchByCondition and
            // the SearchList extras use the same spelling, so all of these must change together.
            districtCode = PreferenceData.getRawString("SEARCH_distinct");
            marriageCode = PreferenceData.getRawString("SEARCH_marriage");
            heightBeginCode = PreferenceData.getRawString("SEARCH_heightBegin");
            heightEndCode = PreferenceData.getRawString("SEARCH_heightEnd");
            degreeCode = PreferenceData.getRawString("SEARCH_degree");
            industryCode = PreferenceData.getRawString("SEARCH_industry");
            incomeCode = PreferenceData.getRawString("SEARCH_income");
            houseCode = PreferenceData.getRawString("SEARCH_house");
            nativeProvinceCode = PreferenceData.getRawString("SEARCH_nativeProvince");
            nativeCityCode = PreferenceData.getRawString("SEARCH_nativeCity");
        } else {
            // no earlier search: derive defaults from the logged-in user's profile
            String responseString = PreferenceData.getRawString("LOGIN_UIUserAllInfoBean_JSON");
            Gson gson = new Gson();
            UserProfile2 userAllInfoBean = gson.fromJson(responseString, UserProfile2.class);
            // The profile holds labels; findKeyByValue turns each one back into the code of the
            // option map that the matching dialog uses.
            sexCode = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getYesNoOptions(), userAllInfoBean.getEmbracerSex());
            aimCode = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getSalaryOptions(), userAllInfoBean.getAim());
            // Appending to "" turns the age values into strings before the label lookup.
            ageBeginCode = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getAgeOptions(), userAllInfoBean.getEmbracerAgeBegin() + "");
            ageEndCode = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getAgeOptions(), userAllInfoBean.getEmbracerAgeEnd() + "");
            // Province and city ids come from the area table by name. The city lookup needs the
            // province id found just before, so these two lines must stay in this order.
            provinceCode = TableMessageList.getInstance().getProvinceIdByName(userAllInfoBean.getEmbracerProvince());
            cityCode = TableMessageList.getInstance().getCityIdByName(provinceCode, userAllInfoBean.getEmbracerCity());
            marriageCode = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getDegreeOptions(), userAllInfoBean.getEmbracerMarriage());
            
            // Fixed codes for the hidden filters. "-1" is the same value searchByCondition sends
            // for these filters while they are collapsed.
            heightBeginCode = "155";
            heightEndCode = "175";
            degreeCode = "-1";
            industryCode = "-1";
            incomeCode = "-1";
            houseCode = "-1";
            nativeProvinceCode = "-1";
            nativeCityCode = "-1";
            nativeDistrictCode = "-1";
        }
        // fall back to the located position, then to a fixed default area
        if (StringUtil.isEmptyString(provinceCode) 
                || StringUtil.isEmptyString(cityCode) 
                || StringUtil.isEmptyString(districtCode)) {
            // If any one of the three codes is empty, all three are replaced together, which keeps
            // province, city and district consistent. On the first-search path districtCode is
            // still unset at this point, so this branch always runs there.
            provinceCode = PreferenceData.getRawString("LOCATION_PROVINCE_ID");
            cityCode = PreferenceData.getRawString("LOCATION_CITY_ID");
            districtCode = PreferenceData.getRawString("LOCATION_DISTRICT_ID");
        }
        if (StringUtil.isEmptyString(provinceCode) 
                || StringUtil.isEmptyString(cityCode) 
                || StringUtil.isEmptyString(districtCode)) {
            // Last resort when no located area is stored either; these fixed non-empty codes let
            // the area check in searchByCondition pass.
            provinceCode = "19";
            cityCode = "0";
            districtCode = "440104";
        }

        // Labels are looked up in the same option maps the dialogs use, so the row text and the
        // dialog's preselection agree.
        if (!StringUtil.isEmptyString(sexCode)) {
            sexValueTv.setText(ProfileOptionCatalog.getYesNoOptions().get(sexCode));
        }
        if (!StringUtil.isEmptyString(aimCode)) {
            aimValueTv.setText(ProfileOptionCatalog.getSalaryOptions().get(aimCode));
        }
        if (!StringUtil.isEmptyString(ageBeginCode) && !StringUtil.isEmptyString(ageEndCode)) {
            ageBeginText = ProfileOptionCatalog.getAgeOptions().get(ageBeginCode);
            ageEndText = ProfileOptionCatalog.getAgeOptions().get(ageEndCode);
            ageValueTv.setText(ageBeginText + "-" + ageEndText);
        }
        // The row shows province and city joined by "-"; the district name is kept only to
        // preselect the picker. Example: province "A" and city "B" show "A-B"; if only the city is
        // found, it shows "-B".
        locationProvinceText = TableMessageList.getInstance().getProvinceNameById(provinceCode);
        locationCityText = TableMessageList.getInstance().getCityNameById(provinceCode, cityCode);
        locationDistrictText = TableMessageList.getInstance().getDistrictNameById(provinceCode, cityCode, districtCode);
        StringBuilder locationBuilder = new StringBuilder();
        if (!StringUtil.isEmptyString(locationProvinceText)) {
            locationBuilder.append(locationProvinceText);
        }
        if (!StringUtil.isEmptyString(locationCityText)) {
            locationBuilder.append("-").append(locationCityText);
        }
        if (!StringUtil.isEmptyString(locationBuilder.toString())) {
            locationValueTv.setText(locationBuilder.toString());
        }
        if (!StringUtil.isEmptyString(marriageCode)) {
            marriageValueTv.setText(ProfileOptionCatalog.getDegreeOptions().get(marriageCode));
        }
        // The stature row is filled even while hidden, so expanding the extra rows shows the
        // restored range.
        if (!StringUtil.isEmptyString(heightBeginCode) && !StringUtil.isEmptyString(heightEndCode)) {
            statureBeginText = ProfileOptionCatalog.getHeightOptions().get(heightBeginCode);
            statureEndText = ProfileOptionCatalog.getHeightOptions().get(heightEndCode);
            statureValueTv.setText(statureBeginText + "-" + statureEndText);
        }
        if (!StringUtil.isEmptyString(degreeCode)) {
            degreeValueTv.setText(ProfileOptionCatalog.getChildrenOptionsWithAny().get(degreeCode));
        }
        if (!StringUtil.isEmptyString(incomeCode)) {
            incomeValueTv.setText(ProfileOptionCatalog.getRelationshipOptionsWithAny().get(incomeCode));
        }
        if (!StringUtil.isEmptyString(industryCode)) {
            industryValueTv.setText(ProfileOptionCatalog.getIndustryOptionsWithAny().get(industryCode));
        }
        if (!StringUtil.isEmptyString(houseCode)) {
            houseValueTv.setText(ProfileOptionCatalog.getDrinkingOptionsWithAny().get(houseCode));
        }
        // Hometown works like location but without a district. An empty result shows a fixed
        // placeholder label instead of leaving the row blank.
        nativeProvinceText = TableMessageList.getInstance().getProvinceNameById(nativeProvinceCode);
        nativeCityText = TableMessageList.getInstance().getCityNameById(nativeProvinceCode, nativeCityCode);
        StringBuilder hometownBuilder = new StringBuilder();
        if (!StringUtil.isEmptyString(nativeProvinceText)) {
            hometownBuilder.append(nativeProvinceText);
        }
        if (!StringUtil.isEmptyString(nativeCityText)) {
            hometownBuilder.append("-").append(nativeCityText);
        }
        if (!StringUtil.isEmptyString(hometownBuilder.toString())) {
            hometownValueTv.setText(hometownBuilder.toString());
        } else {
            hometownValueTv.setText("不限");
        }
    }

    /**
     * Page 0 runs the condition search and any other page the id lookup, following the order of
     * pageViews.
     */
    private void onSearchClicked() {
        if (viewPager.getCurrentItem() == 0) {
            searchByCondition();
        } else {
            searchById();
        }
    }

    /**
     * Checks the required filters in order and stops at the first missing one with a toast. It
     * then saves the filters, sends the search request, whose result onSuccess handles under
     * APPSEARCHUSR, and broadcasts a refresh for the recommend home view.
     */
    private void searchByCondition() {
        if (StringUtil.isEmptyString(sexCode)) {
            Global.showToast("请选择性别");
            return;
        }
        if (StringUtil.isEmptyString(aimCode)) {
            Global.showToast("请选择寻觅类型");
            return;
        }
        if (StringUtil.isEmptyString(ageBeginCode) || StringUtil.isEmptyString(ageEndCode)) {
            Global.showToast("请选择年龄范围");
            return;
        }
        // The district is not checked here.
        if (StringUtil.isEmptyString(provinceCode) || StringUtil.isEmptyString(cityCode)) {
            Global.showToast("请选择地点范围");
            return;
        }
        if (StringUtil.isEmptyString(marriageCode)) {
            Global.showToast("请选择婚姻类型");
            return;
        }
        
        // The flag is set before the request goes out, so the next visit restores these saved
        // values even if this search finds nobody.
        PreferenceData.putBoolean("SEARCH_before", true);
        NetRequestBean netRequestBean = new NetRequestBean();
        netRequestBean.setUrl(ApiUrls.searchUserUrl);
        netRequestBean.setBizType(BizType.APPSEARCHUSR);
        // The core filters are saved under the keys restoreSearchState reads back and are sent
        // under matching parameter names.
        PreferenceData.saveRawString("SEARCH_sex", sexCode);
        PreferenceData.saveRawString("SEARCH_aim", aimCode);
        PreferenceData.saveRawString("SEARCH_ageBegin", ageBeginCode);
        PreferenceData.saveRawString("SEARCH_ageEnd", ageEndCode);
        PreferenceData.saveRawString("SEARCH_province", provinceCode);
        PreferenceData.saveRawString("SEARCH_city", cityCode);
        PreferenceData.saveRawString("SEARCH_distinct", districtCode);
        PreferenceData.saveRawString("SEARCH_marriage", marriageCode);
        netRequestBean.addParameter("sex", sexCode);
        netRequestBean.addParameter("aim", aimCode);
        netRequestBean.addParameter("ageBegin", ageBeginCode);
        netRequestBean.addParameter("ageEnd", ageEndCode);
        netRequestBean.addParameter("province", provinceCode);
        netRequestBean.addParameter("city", cityCode);
        netRequestBean.addParameter("distinct", districtCode);
        netRequestBean.addParameter("marriage", marriageCode);
        // The button text is the only record of whether the extra rows are open; while open, their
        // current values are saved and sent.
        if (getString(R.string.show_less).equalsIgnoreCase(showHideBtn.getText().toString())) {
            PreferenceData.saveRawString("SEARCH_heightBegin", heightBeginCode);
            PreferenceData.saveRawString("SEARCH_heightEnd", heightEndCode);
            PreferenceData.saveRawString("SEARCH_degree", degreeCode);
            PreferenceData.saveRawString("SEARCH_industry", industryCode);
            PreferenceData.saveRawString("SEARCH_income", incomeCode);
            PreferenceData.saveRawString("SEARCH_house", houseCode);
            PreferenceData.saveRawString("SEARCH_nativeProvince", nativeProvinceCode);
            PreferenceData.saveRawString("SEARCH_nativeCity", nativeCityCode);
            netRequestBean.addParameter("heightBegin", heightBeginCode);
            netRequestBean.addParameter("heightEnd", heightEndCode);
            netRequestBean.addParameter("degree", degreeCode);
            netRequestBean.addParameter("industry", industryCode);
            netRequestBean.addParameter("income", incomeCode);
            netRequestBean.addParameter("house", houseCode);
            netRequestBean.addParameter("nativeProvince", nativeProvinceCode);
            netRequestBean.addParameter("nativeCity", nativeCityCode);
        } else {
            // While collapsed, empty heights and "-1" for the other extra filters are both saved
            // and sent, so a later restore reads these values back rather than the hidden
            // selections.
            PreferenceData.saveRawString("SEARCH_heightBegin", "");
            PreferenceData.saveRawString("SEARCH_heightEnd", "");
            PreferenceData.saveRawString("SEARCH_degree", "-1");
            PreferenceData.saveRawString("SEARCH_industry", "-1");
            PreferenceData.saveRawString("SEARCH_income", "-1");
            PreferenceData.saveRawString("SEARCH_house", "-1");
            PreferenceData.saveRawString("SEARCH_nativeProvince", "-1");
            PreferenceData.saveRawString("SEARCH_nativeCity", "-1");
            netRequestBean.addParameter("heightBegin", "");
            netRequestBean.addParameter("heightEnd", "");
            netRequestBean.addParameter("degree", "-1");
            netRequestBean.addParameter("industry", "-1");
            netRequestBean.addParameter("income", "-1");
            netRequestBean.addParameter("house", "-1");
            netRequestBean.addParameter("nativeProvince", "-1");
            netRequestBean.addParameter("nativeCity", "-1");
        }
        // Fixed values sent with every condition search, whatever the filters are.
        netRequestBean.addParameter("type", "1");
        netRequestBean.addParameter("order", "7");
        netRequestBean.addParameter("count", "32");
        netRequestBean.addParameter("page", "1");
        NetConnector netConnector = new NetConnector(this, apiCallbackHandler, netRequestBean);
        netConnector.execute();
        
        // The broadcast goes out right after execute, without waiting for the search result.
        Intent intent = new Intent("refresh_recommend_home_view_action");
        sendBroadcast(intent);
    }

    /**
     * Looks up one member by the entered id. The result arrives in onSuccess.
     */
    private void searchById() {
        memberIdInput = memberIdEt.getText().toString();
        // An empty id stops here with a toast; otherwise the text, already passed through the
        // watcher's filter, is sent as uid.
        if (StringUtil.isEmptyString(memberIdInput)) {
            Global.showToast("请先输入会员号");
            return;
        }
        
        NetRequestBean netRequestBean = new NetRequestBean();
        netRequestBean.setUrl(ApiUrls.userInfoUrl);
        netRequestBean.setBizType(BizType.APPUSERINFO);
        netRequestBean.addParameter("uid", memberIdInput);
        NetConnector netConnector = new NetConnector(this, apiCallbackHandler, netRequestBean);
        netConnector.execute();
    }

    /**
     * Callback from RangeSelectorDialog: type 1 is stature and any other type is age, which
     * filterClickListener opens with 2. Codes and texts are stored first, even when a text is
     * empty, but the row changes only when both texts are present. It shows them as begin-end, for
     * example "20-30".
     */
    @Override
    public void onRangeSelected(int type, String textBegin, String codeBegin, String textEnd, String codeEnd) {
        TextView tv = null;
        Object tmp = "";
        if (type == 1) {
            heightBeginCode = codeBegin;
            heightEndCode = codeEnd;
            statureBeginText = textBegin;
            statureEndText = textEnd;
            if (StringUtil.isEmptyString(statureBeginText) || StringUtil.isEmptyString(statureEndText)) {
                return;
            }
            tv = statureValueTv;
            tmp = statureBeginText + "-" + statureEndText;
        } else {
            ageBeginCode = codeBegin;
            ageEndCode = codeEnd;
            ageBeginText = textBegin;
            ageEndText = textEnd;
            if (StringUtil.isEmptyString(ageBeginText) || StringUtil.isEmptyString(ageEndText)) {
                return;
            }
            tv = ageValueTv;
            tmp = ageBeginText + "-" + ageEndText;
        }
        tv.setText((String) tmp);
    }

    /**
     * Swipe-to-close works only on the condition page; on the id page the swipe is ignored.
     */
    @Override
    protected void onSwipe(MotionEvent fromEvent, MotionEvent toEvent) {
        if (viewPager.getCurrentItem() == 0) {
            this.finishWithAnimation();
        }
    }

    /**
     * Handles both requests this screen sends, chosen by BizType. Each response string is parsed
     * with Gson; when handleErrorResult returns true the user is sent to login and nothing else
     * runs.
     */
    @Override
    public void onSuccess(BizType type, Bundle responseBundle) {
        if (type == BizType.APPUSERINFO) {
            NetResponseBean netResponseBean = (NetResponseBean) responseBundle.getSerializable("netResponseBean");
            Gson gson = new Gson();
            UserProfile2 userInfoBean = gson.fromJson(netResponseBean.getResponseString(), UserProfile2.class);
            if (handleErrorResult(userInfoBean)) {
                redirectToLogin();
                return;
            }
            
            // The userallinfo key with value "0" means the member was found: UserInfo opens with
            // the uid and the full response string. "-3" has its own toast; "-1" and any other
            // value share one message.
            if ("userallinfo".equalsIgnoreCase(userInfoBean.getKey())) {
                String result = userInfoBean.getValue();
                if ("0".equalsIgnoreCase(result)) {
                    Intent intent = new Intent();
                    intent.setClass(this, UserInfo.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", userInfoBean.getUid());
                    intent.putExtras(bundle);
                    intent.putExtra("userInfoBean", netResponseBean.getResponseString());
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if ("-1".equalsIgnoreCase(result)) {
                    Global.showToast("很抱歉，没有找到这位用户。");
                } else if ("-3".equalsIgnoreCase(result)) {
                    Global.showToast("很抱歉，该用户已经关闭资料。");
                } else {
                    Global.showToast("很抱歉，没有找到这位用户。");
                }
            } else {
                // A response with any other key gets its own toast.
                Global.showToast("很抱歉，输入的uid有误。");
            }
        } else if (type == BizType.APPSEARCHUSR) {
            NetResponseBean netResponseBean = (NetResponseBean) responseBundle.getSerializable("netResponseBean");
            Gson gson = new Gson();
            ProfileExtra searchUserBean = gson.fromJson(netResponseBean.getResponseString(), ProfileExtra.class);
            if (handleErrorResult(searchUserBean)) {
                redirectToLogin();
                return;
            }
            
            // A response with another key is ignored with no message.
            if (!"searchuser".equalsIgnoreCase(searchUserBean.getKey())) {
                return;
            }
            String result = searchUserBean.getValue();
            // Success also needs a non-empty user list; otherwise the same failure toast appears
            // as for a non-zero value.
            if ("0".equalsIgnoreCase(result) && searchUserBean.getUsers().size() > 0) {
                Intent intent = new Intent();
                intent.setClass(this, SearchList.class);
                // The filters go to SearchList under the same SEARCH_* keys and follow the same
                // expanded or collapsed rule as the request, so both see identical values.
                intent.putExtra("SEARCH_sex", sexCode);
                intent.putExtra("SEARCH_aim", aimCode);
                intent.putExtra("SEARCH_ageBegin", ageBeginCode);
                intent.putExtra("SEARCH_ageEnd", ageEndCode);
                intent.putExtra("SEARCH_province", provinceCode);
                intent.putExtra("SEARCH_city", cityCode);
                intent.putExtra("SEARCH_distinct", districtCode);
                intent.putExtra("SEARCH_marriage", marriageCode);
                if (getString(R.string.show_less).equalsIgnoreCase(showHideBtn.getText().toString())) {
                    intent.putExtra("SEARCH_heightBegin", heightBeginCode);
                    intent.putExtra("SEARCH_heightEnd", heightEndCode);
                    intent.putExtra("SEARCH_degree", degreeCode);
                    intent.putExtra("SEARCH_industry", industryCode);
                    intent.putExtra("SEARCH_income", incomeCode);
                    intent.putExtra("SEARCH_house", houseCode);
                    intent.putExtra("SEARCH_nativeProvince", nativeProvinceCode);
                    intent.putExtra("SEARCH_nativeCity", nativeCityCode);
                } else {
                    intent.putExtra("SEARCH_heightBegin", "");
                    intent.putExtra("SEARCH_heightEnd", "");
                    intent.putExtra("SEARCH_degree", "-1");
                    intent.putExtra("SEARCH_industry", "-1");
                    intent.putExtra("SEARCH_income", "-1");
                    intent.putExtra("SEARCH_house", "-1");
                    intent.putExtra("SEARCH_nativeProvince", "-1");
                    intent.putExtra("SEARCH_nativeCity", "-1");
                }
                // The results travel on as the raw JSON string.
                intent.putExtra("searchUserBean", netResponseBean.getResponseString());
                startActivity(intent);
                this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                Global.showToast("搜索会员失败，不如换些条件试试？");
            }
        }
    }

    /**
     * Callback from AreaPickerDialog, routed by pendingPickerKey to the location row or the
     * hometown row. The province id is looked up again from the chosen name. Because the
     * provinceCode parameter shadows the field, the city lookups use the province code passed in.
     * The cityCode parameter is not read, and the district code is left unchanged.
     */
    @Override
    public void onAreaSelected(String provinceText, String cityText, String districtText, String provinceCode, String cityCode) {
        StringBuilder locationBuilder;
        if ("location".equalsIgnoreCase(pendingPickerKey)) {
            this.locationProvinceText = provinceText;
            this.locationCityText = cityText;
            this.locationDistrictText = districtText;
            this.provinceCode = TableMessageList.getInstance().getProvinceIdByName(locationProvinceText);
            this.cityCode = TableMessageList.getInstance().getCityIdByName(provinceCode, locationCityText);
            locationBuilder = new StringBuilder();
            if (!StringUtil.isEmptyString(locationProvinceText)) {
                locationBuilder.append(locationProvinceText);
            }
            if (!StringUtil.isEmptyString(locationCityText)) {
                locationBuilder.append("-").append(locationCityText);
            }
            // With neither a province nor a city name, the row text stays as it was, although the
            // fields above have already been updated.
            if (StringUtil.isEmptyString(locationBuilder.toString())) {
                return;
            }
            locationValueTv.setText(locationBuilder.toString());
        } else if ("hometown".equalsIgnoreCase(pendingPickerKey)) {
            this.nativeProvinceText = provinceText;
            this.nativeCityText = cityText;
            this.nativeDistrictText = districtText;
            this.nativeProvinceCode = TableMessageList.getInstance().getProvinceIdByName(nativeProvinceText);
            this.nativeCityCode = TableMessageList.getInstance().getCityIdByName(provinceCode, nativeCityText);
            locationBuilder = new StringBuilder();
            if (!StringUtil.isEmptyString(nativeProvinceText)) {
                locationBuilder.append(nativeProvinceText);
            }
            if (!StringUtil.isEmptyString(nativeCityText)) {
                locationBuilder.append("-").append(nativeCityText);
            }
            if (StringUtil.isEmptyString(locationBuilder.toString())) {
                return;
            }
            hometownValueTv.setText(locationBuilder.toString());
        }
    }

    /**
     * Shows or hides the six extra filter rows together. The button's text and icon flip between
     * show_more and show_less, and that text is what searchByCondition and onSuccess read.
     */
    private View.OnClickListener showMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int drawableRes;
            if (getString(R.string.show_more).equalsIgnoreCase(showHideBtn.getText().toString())) {
                statureLayout.setVisibility(View.VISIBLE);
                degreeLayout.setVisibility(View.VISIBLE);
                industryLayout.setVisibility(View.VISIBLE);
                incomeLayout.setVisibility(View.VISIBLE);
                houseLayout.setVisibility(View.VISIBLE);
                hometownLayout.setVisibility(View.VISIBLE);
                showHideBtn.setText(getString(R.string.show_less));
                drawableRes = R.drawable.close;
            } else {
                statureLayout.setVisibility(View.GONE);
                degreeLayout.setVisibility(View.GONE);
                industryLayout.setVisibility(View.GONE);
                incomeLayout.setVisibility(View.GONE);
                houseLayout.setVisibility(View.GONE);
                hometownLayout.setVisibility(View.GONE);
                showHideBtn.setText(getString(R.string.show_more));
                drawableRes = R.drawable.open;
            }
            showHideBtn.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        }
    };

    /**
     * Reads the clicked row's tag into currentFilterKey and opens the matching picker.
     * Single-choice rows set optionMap and optionLabels first, since onOptionChosen reads both,
     * and pass the current label so it is preselected. Range and area rows pass this activity as
     * the listener, so their results come back through onRangeSelected and onAreaSelected.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            currentFilterKey = v.getTag().toString();
            if ("sex".equalsIgnoreCase(currentFilterKey)) {
                optionMap = ProfileOptionCatalog.getYesNoOptions();
                optionLabels = ProfileOptionCatalog.valuesToArray(optionMap);
                showChoiceDialog("请选择性别", optionLabels, optionMap.get(sexCode));
            } else if ("aim".equalsIgnoreCase(currentFilterKey)) {
                optionMap = ProfileOptionCatalog.getSalaryOptions();
                optionLabels = ProfileOptionCatalog.valuesToArray(optionMap);
                showChoiceDialog("请选择寻觅类型", optionLabels, optionMap.get(aimCode));
            } else if ("age".equalsIgnoreCase(currentFilterKey)) {
                // 2 selects the age range; onRangeSelected treats every type other than 1 as age.
                new RangeSelectorDialog(2)
                        .show(SearchRequest.this, SearchRequest.this, 
                        ageBeginText, ageBeginCode, ageEndText, ageEndCode);
            } else if ("location".equalsIgnoreCase(currentFilterKey)) {
                // pendingPickerKey is set only for the area rows, because only onAreaSelected
                // needs to know which row opened its picker.
                pendingPickerKey = currentFilterKey;
                new AreaPickerDialog(false)
                        .show(SearchRequest.this, SearchRequest.this,
                                locationProvinceText, locationCityText, locationDistrictText, provinceCode, cityCode, districtCode);
            } else if ("marriage".equalsIgnoreCase(currentFilterKey)) {
                optionMap = ProfileOptionCatalog.getDegreeOptions();
                optionLabels = ProfileOptionCatalog.valuesToArray(optionMap);
                showChoiceDialog("请选择婚姻", optionLabels, optionMap.get(marriageCode));
            } else if ("stature".equalsIgnoreCase(currentFilterKey)) {
                // 1 selects the stature range.
                new RangeSelectorDialog(1)
                        .show(SearchRequest.this, SearchRequest.this, statureBeginText, heightBeginCode, statureEndText, heightEndCode);
            } else if ("degree".equalsIgnoreCase(currentFilterKey)) {
                optionMap = ProfileOptionCatalog.getChildrenOptionsWithAny();
                optionLabels = ProfileOptionCatalog.valuesToArray(optionMap);
                showChoiceDialog("请选择学历", optionLabels, optionMap.get(degreeCode));
            } else if ("industry".equalsIgnoreCase(currentFilterKey)) {
                optionMap = ProfileOptionCatalog.getIndustryOptionsWithAny();
                optionLabels = ProfileOptionCatalog.valuesToArray(optionMap);
                showChoiceDialog("请选择职业", optionLabels, optionMap.get(industryCode));
            } else if ("income".equalsIgnoreCase(currentFilterKey)) {
                optionMap = ProfileOptionCatalog.getRelationshipOptionsWithAny();
                optionLabels = ProfileOptionCatalog.valuesToArray(optionMap);
                showChoiceDialog("请选择收入", optionLabels, optionMap.get(incomeCode));
            } else if ("house".equalsIgnoreCase(currentFilterKey)) {
                optionMap = ProfileOptionCatalog.getDrinkingOptionsWithAny();
                optionLabels = ProfileOptionCatalog.valuesToArray(optionMap);
                showChoiceDialog("请选择住房", optionLabels, optionMap.get(houseCode));
            } else if ("hometown".equalsIgnoreCase(currentFilterKey)) {
                pendingPickerKey = currentFilterKey;
                // The hometown picker uses a second constructor flag and is preselected with the
                // hometown names and codes.
                new AreaPickerDialog(false, true)
                        .show(SearchRequest.this, SearchRequest.this,
                                nativeProvinceText, nativeCityText, nativeDistrictText, nativeProvinceCode, nativeCityCode, nativeDistrictCode);
            }
        }
    };

    /**
     * The title bar's right button runs the search for whichever page is showing.
     */
    @Override
    protected void onRightButtonClick() {
        this.onSearchClicked();
    }

    @Override
    protected void finishWithAnimation() {
        this.finish();
        overridePendingTransition(0, R.anim.out_to_bottom);
    }

    /**
     * restoreSearchState must follow initViews, because it writes into the value views that
     * initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search_request);

        this.initTitleBar();
        this.initViews();
        this.restoreSearchState();
    }

}
