/*
 * Drives the second registration step, where six profile fields (degree, industry, income, house,
 * marriage, aim) are chosen from single-choice dialogs. Each field draws on a LinkedHashMap
 * catalog from ProfileOptionCatalog that maps a key to its display text. The screen keeps the
 * chosen keys in fields, shows the display text in its rows, and copies the display text into the
 * shared RegisterStep1.userInfo so that earlier choices come back when the screen is reopened. The
 * next button validates all six keys and sends them, with the values passed in by the previous
 * step, to the register endpoint; onSuccess then handles the reply.
 */
package com.netease.citydate.ui.activity.register.citydate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.emoji.ProfileOptionCatalog;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.bean.UserProfile2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StatsReporter;
import com.netease.citydate.util.StringUtil;

import java.util.LinkedHashMap;

public class RegisterStep2 extends SwipeBackActivity {

    private TextView degreeText;
    private TextView industryText;
    private TextView incomeText;
    private TextView houseText;
    private TextView marriageText;
    private TextView aimText;
    private RelativeLayout degreeLayout;
    private RelativeLayout industryLayout;
    private RelativeLayout incomeLayout;
    private RelativeLayout houseLayout;
    private RelativeLayout marriageLayout;
    private RelativeLayout aimLayout;
    /**
     * Catalog keys, not display text, for the six choice rows; these keys are what requestRegister
     * sends and what validateForm checks.
     */
    private String degree;
    private String industry;
    private String income;
    private String house;
    private String marriage;
    private String aim;
    /**
     * Values handed over from the previous step through intent extras; this screen only forwards
     * them in the request and never edits them.
     */
    private String nick;
    private String sex;
    private String year;
    private String month;
    private String day;
    private String stature;
    private String avoirdupois;
    private String province;
    private String city;
    private String district;

    /**
     * Shared between the click listener and onOptionSelected: the listener sets the tag, catalog
     * and item array before the dialog opens, and the dialog callback reads them back, so they
     * must still describe the dialog that is showing.
     */
    private String clickedTag;
    private LinkedHashMap<String, String> optionMap;
    private String[] optionItems;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag is the string each row received in initViews; it is the only link between a
            // row and its branch here and in onOptionSelected.
            clickedTag = view.getTag().toString();

            if ("degree".equalsIgnoreCase(clickedTag)) {
                optionMap = ProfileOptionCatalog.getChildrenOptions();
                optionItems = ProfileOptionCatalog.valuesToArray(optionMap);
                // The current key is turned into display text so the dialog can pre-check it; an
                // unset key gives null, and the dialog then opens with nothing checked.
                showOptionDialog("请选择学历", optionItems, optionMap.get(degree));
                return;
            }
            if ("industry".equalsIgnoreCase(clickedTag)) {
                optionMap = ProfileOptionCatalog.getIndustryOptions();
                optionItems = ProfileOptionCatalog.valuesToArray(optionMap);
                showOptionDialog("请选择职业", optionItems, optionMap.get(industry));
                return;
            }
            if ("income".equalsIgnoreCase(clickedTag)) {
                optionMap = ProfileOptionCatalog.getRelationshipOptions();
                optionItems = ProfileOptionCatalog.valuesToArray(optionMap);
                showOptionDialog("请选择收入", optionItems, optionMap.get(income));
                return;
            }
            if ("house".equalsIgnoreCase(clickedTag)) {
                optionMap = ProfileOptionCatalog.getDrinkingOptions();
                optionItems = ProfileOptionCatalog.valuesToArray(optionMap);
                showOptionDialog("请选择住房", optionItems, optionMap.get(house));
                return;
            }
            if ("marriage".equalsIgnoreCase(clickedTag)) {
                optionMap = ProfileOptionCatalog.getIncomeOptions();
                optionItems = ProfileOptionCatalog.valuesToArray(optionMap);
                showOptionDialog("请选择婚姻", optionItems, optionMap.get(marriage));
                return;
            }
            if ("aim".equalsIgnoreCase(clickedTag)) {
                // Aim cannot be chosen before marriage, because the marriage key decides which
                // catalog the aim options come from.
                if (StringUtil.isEmptyString(marriage)) {
                    showToast("请先选择婚姻状况");
                    return;
                }
                // the aim options depend on the chosen marriage status
                if ("1".equalsIgnoreCase(marriage)) {
                    optionMap = ProfileOptionCatalog.getHousingOptions();
                } else {
                    optionMap = ProfileOptionCatalog.getSalaryOptions();
                }
                String aimValue = optionMap.get(aim);
                optionItems = ProfileOptionCatalog.valuesToArray(optionMap);
                showOptionDialog("请选择目标", optionItems, aimValue);
            }
        }
    };

    /**
     * Finds the index to pre-check by comparing markedValue with each item, ignoring case; the
     * loop does not stop early, so if two items match, the later index is used. The index stays -1
     * when nothing matches, which leaves the single-choice list with no item checked.
     */
    private void showOptionDialog(String title, String[] items, String markedValue) {
        int selectedIndex = -1;
        if (!StringUtil.isEmptyString(markedValue)) {
            for (int i = 0; i < items.length; i++) {
                if (markedValue.equalsIgnoreCase(items[i])) {
                    selectedIndex = i;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping an item both stores the choice and closes the dialog, so there is no
                // separate confirm button; cancelling leaves every field unchanged.
                onOptionSelected(which);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showToast(String text) {
        Global.showToast(text);
    }

    /**
     * Maps the picked index back to a key through the catalog held in optionMap, then updates
     * three places for the row named by clickedTag: the key field, the row text, and the display
     * value on the shared userInfo if it exists.
     */
    private void onOptionSelected(int index) {
        try {
            UserProfile2 userInfo = RegisterStep1.userInfo;
            String value = optionItems[index];
            String key = ProfileOptionCatalog.findKeyByValue(optionMap, value);
            if ("degree".equalsIgnoreCase(clickedTag)) {
                this.degree = key;
                degreeText.setText(value);

                if (userInfo != null) {
                    userInfo.setDegree(value);
                }
            } else if ("industry".equalsIgnoreCase(clickedTag)) {
                this.industry = key;
                industryText.setText(value);

                if (userInfo != null) {
                    userInfo.setIndustry(value);
                }
            } else if ("income".equalsIgnoreCase(clickedTag)) {
                this.income = key;
                incomeText.setText(value);

                if (userInfo != null) {
                    userInfo.setIncome(value);
                }
            } else if ("house".equalsIgnoreCase(clickedTag)) {
                this.house = key;
                houseText.setText(value);

                if (userInfo != null) {
                    userInfo.setHouse(value);
                }
            } else if ("marriage".equalsIgnoreCase(clickedTag)) {
                // The aim is cleared only when marriage moves into or out of the "1" group,
                // because that is when the aim catalog changes and the old aim key stops being
                // valid. For example, "1" to "2" gives true != false, so aim is cleared, while "2"
                // to "3" gives false != false, so aim is kept; the first pick of "1" from an unset
                // marriage also clears it.
                if ("1".equalsIgnoreCase(this.marriage) != "1".equalsIgnoreCase(key)) {
                    this.aim = null;
                    aimText.setText("");
                    if (userInfo != null) {
                        userInfo.setAim(null);
                    }
                }
                // The key is assigned only after the comparison above, which still needs the
                // previous marriage key.
                this.marriage = key;
                marriageText.setText(value);

                if (userInfo != null) {
                    userInfo.setMarriage(value);
                }
            } else if ("aim".equalsIgnoreCase(clickedTag)) {
                this.aim = key;
                aimText.setText(value);

                if (userInfo != null) {
                    userInfo.setAim(value);
                }
            }
        } catch (Exception e) {
            // Any exception raised while applying a choice is logged with the tag and index rather
            // than thrown, and the fields set before the failure keep their new values.
            LogUtil.logCaughtException("RegisterStep2.handleAlertChoice", "tag:" + clickedTag + "\nwhich:" + index + "\n"
                    + Global.getStackTraceText(e) + "\n");
        }
    }

    private void initData() {
        nick = getIntent().getStringExtra("nick");
        sex = getIntent().getStringExtra("sex");
        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");
        day = getIntent().getStringExtra("day");
        stature = getIntent().getStringExtra("stature");
        avoirdupois = getIntent().getStringExtra("avoirdupois");
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        // The district value is read from the extra named "distinct", not "district".
        district = getIntent().getStringExtra("distinct");

        // This must run after initViews, because it writes into the row TextViews that initViews
        // looks up.
        setDefaultValues();
    }

    /**
     * Restores keys from the display values stored on userInfo by looking each one up in the same
     * catalog the dialog uses. The row text is set from catalog.get(key), not from the stored
     * value, so it always matches catalog wording, and a row is left blank when the lookup gives
     * an empty key.
     */
    private void setDefaultValues() {
        if (RegisterStep1.userInfo == null) {
            return;
        }
        UserProfile2 userInfo = RegisterStep1.userInfo;

        if (!StringUtil.isEmptyString(userInfo.getDegree())) {
            this.degree = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getChildrenOptions(),
                    userInfo.getDegree());
            if (!StringUtil.isEmptyString(degree)) {
                this.degreeText.setText(ProfileOptionCatalog.getChildrenOptions().get(degree));
            }
        }
        if (!StringUtil.isEmptyString(userInfo.getIndustry())) {
            this.industry = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getIndustryOptions(),
                    userInfo.getIndustry());
            if (!StringUtil.isEmptyString(industry)) {
                this.industryText.setText(ProfileOptionCatalog.getIndustryOptions().get(industry));
            }
        }
        if (!StringUtil.isEmptyString(userInfo.getIncome())) {
            this.income = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getRelationshipOptions(),
                    userInfo.getIncome());
            if (!StringUtil.isEmptyString(income)) {
                this.incomeText.setText(ProfileOptionCatalog.getRelationshipOptions().get(income));
            }
        }
        if (!StringUtil.isEmptyString(userInfo.getHouse())) {
            this.house = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getDrinkingOptions(),
                    userInfo.getHouse());
            if (!StringUtil.isEmptyString(house)) {
                this.houseText.setText(ProfileOptionCatalog.getDrinkingOptions().get(house));
            }
        }
        // Marriage has to be restored before aim, because the aim branch below uses the marriage
        // key to pick its catalog.
        if (!StringUtil.isEmptyString(userInfo.getMarriage())) {
            this.marriage = ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getIncomeOptions(),
                    userInfo.getMarriage());
            if (!StringUtil.isEmptyString(marriage)) {
                this.marriageText.setText(ProfileOptionCatalog.getIncomeOptions().get(marriage));
            }
        }
        if (!StringUtil.isEmptyString(userInfo.getAim())) {
            // The aim is looked up in the catalog that the marriage key selects.
            LinkedHashMap<String, String> aimOptions = "1".equalsIgnoreCase(marriage)
                    ? ProfileOptionCatalog.getHousingOptions() : ProfileOptionCatalog.getSalaryOptions();
            this.aim = ProfileOptionCatalog.findKeyByValue(aimOptions, userInfo.getAim());
            if (!StringUtil.isEmptyString(aim)) {
                this.aimText.setText(aimOptions.get(aim));
            }
        }
    }

    /**
     * Each row layout reuses the same child ids, titleTv and tv, so every lookup is scoped to that
     * row's layout instead of the whole activity.
     */
    private void initViews() {
        showTitle(getString(R.string.base_information));

        degreeLayout = (RelativeLayout) findViewById(R.id.degreeRL);
        degreeLayout.setTag("degree");
        degreeLayout.setOnClickListener(clickListener);
        TextView titleTv1 = (TextView) degreeLayout.findViewById(R.id.titleTv);
        titleTv1.setText(R.string.degree);
        degreeText = (TextView) degreeLayout.findViewById(R.id.tv);

        industryLayout = (RelativeLayout) findViewById(R.id.industryRL);
        industryLayout.setTag("industry");
        industryLayout.setOnClickListener(clickListener);
        TextView titleTv2 = (TextView) industryLayout.findViewById(R.id.titleTv);
        titleTv2.setText(R.string.industry);
        industryText = (TextView) industryLayout.findViewById(R.id.tv);

        incomeLayout = (RelativeLayout) findViewById(R.id.incomeRL);
        incomeLayout.setTag("income");
        incomeLayout.setOnClickListener(clickListener);
        TextView titleTv3 = (TextView) incomeLayout.findViewById(R.id.titleTv);
        titleTv3.setText(R.string.income);
        incomeText = (TextView) incomeLayout.findViewById(R.id.tv);

        houseLayout = (RelativeLayout) findViewById(R.id.houseRL);
        houseLayout.setTag("house");
        houseLayout.setOnClickListener(clickListener);
        TextView titleTv4 = (TextView) houseLayout.findViewById(R.id.titleTv);
        titleTv4.setText(R.string.house);
        houseText = (TextView) houseLayout.findViewById(R.id.tv);

        marriageLayout = (RelativeLayout) findViewById(R.id.marriageRL);
        marriageLayout.setTag("marriage");
        marriageLayout.setOnClickListener(clickListener);
        TextView titleTv5 = (TextView) marriageLayout.findViewById(R.id.titleTv);
        titleTv5.setText(R.string.marriage);
        marriageText = (TextView) marriageLayout.findViewById(R.id.tv);

        aimLayout = (RelativeLayout) findViewById(R.id.aimRL);
        aimLayout.setTag("aim");
        aimLayout.setOnClickListener(clickListener);
        TextView titleTv6 = (TextView) aimLayout.findViewById(R.id.titleTv);
        titleTv6.setText(R.string.aim);
        aimText = (TextView) aimLayout.findViewById(R.id.tv);

        View nextBtn = findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StatsReporter.logEvent("yuehui_click_next2");
                // The next button goes through onRightButtonClick, so it takes the same path as
                // the title bar action and ends in requestRegister.
                onRightButtonClick();
            }
        });
    }

    /**
     * Checks the fields in order from degree to aim and reports only the first empty one; for
     * example, with degree set and industry empty, only the industry message appears.
     */
    private boolean validateForm() {
        String msg = null;

        if (StringUtil.isEmptyString(degree)) {
            msg = "请选择学历";
        } else if (StringUtil.isEmptyString(industry)) {
            msg = "请输入职业";
        } else if (StringUtil.isEmptyString(income)) {
            msg = "请选择收入";
        } else if (StringUtil.isEmptyString(house)) {
            msg = "请选择住房类型";
        } else if (StringUtil.isEmptyString(marriage)) {
            msg = "请选择婚姻状况";
        } else if (StringUtil.isEmptyString(aim)) {
            msg = "请选择寻觅类型";
        }

        if (msg != null) {
            showToast(msg);
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void onSuccess(BizType bizType, Bundle bundle) {
        // Replies for any other business type are ignored here.
        if (bizType == BizType.APPREGISTER2) {
            NetResponseBean netResponseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
            Gson gson = new Gson();

            ApiResult result = gson.fromJson(netResponseBean.getResponseString(), ApiResult.class);

            // When handleErrorResult reports that the session must end, the user is sent back to
            // login and the register key in the reply is not read.
            boolean shouldExit = handleErrorResult(result);
            if (shouldExit) {
                redirectToLogin();
                return;
            }

            // parse result
            if ("register".equalsIgnoreCase(result.getKey())) {

                String responseCode = result.getValue();
                if ("1".equalsIgnoreCase(responseCode)) {
                    Intent intent = new Intent();
                    intent.setClass(this, RegisterStep3.class);
                    intent.putExtra("nick", nick);
                    // This screen is not finished on success, so it stays in the back stack
                    // beneath RegisterStep3, which receives only the nick.
                    startActivity(intent);
                } else if ("-2".equalsIgnoreCase(responseCode)) {
                    showToast("昵称不符合要求");
                    // After a rejected nick this screen closes, which returns the user to the
                    // previous step where the nick is entered.
                    finish();
                } else if ("-4".equalsIgnoreCase(responseCode)) {
                    showToast("很抱歉，用户不存在。请重新登录。");
                    redirectToLogin();
                }
            }
        }
    }

    @Override
    protected void onRightButtonClick() {
        requestRegister();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_step2);
        initViews();
        initData();
        StatsReporter.logEvent("yuehui_registe2");
    }

    /**
     * Nothing is sent unless every choice is set, so the request always carries six non-empty
     * keys; the account is read from stored preferences rather than from the intent.
     */
    public void requestRegister() {
        if (!validateForm()) {
            return;
        }

        String account = PreferenceKeys.getRegisterAccount();

        NetRequestBean requestBean = new NetRequestBean();
        requestBean.setUrl(ApiUrls.register2Url);
        requestBean.setBizType(BizType.APPREGISTER2);
        requestBean.addParameter("account", account);
        requestBean.addParameter("sex", sex);
        requestBean.addParameter("province", province);
        requestBean.addParameter("city", city);
        requestBean.addParameter("district", district);
        requestBean.addParameter("stature", stature);
        requestBean.addParameter("avoirdupois", avoirdupois);
        requestBean.addParameter("industry", industry);
        requestBean.addParameter("degree", degree);
        requestBean.addParameter("marriage", marriage);
        requestBean.addParameter("house", house);
        requestBean.addParameter("aim", aim);
        requestBean.addParameter("income", income);
        // The birth date goes out as three separate parameters, exactly as it arrived in the
        // extras.
        requestBean.addParameter("byear", year);
        requestBean.addParameter("bmonth", month);
        requestBean.addParameter("bday", day);
        requestBean.addParameter("nick", nick);

        // The reply arrives through apiCallbackHandler and is handled in onSuccess under
        // BizType.APPREGISTER2.
        NetConnector connector = new NetConnector(this, apiCallbackHandler, requestBean);
        connector.execute();
    }
}
