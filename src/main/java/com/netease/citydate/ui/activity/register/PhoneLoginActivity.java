/*
 * Takes a phone number and area code and hands them to PhoneCaptchaLoginActivity for the SMS step.
 * The area picker updates areaCode and the "+code" label. A text watcher enables the next button
 * only while the field holds text. onClick validates only area-86 numbers and prefixes other
 * numbers with their area code.
 */
package com.netease.citydate.ui.activity.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.activity.register.util.AccountUtils;
import com.netease.citydate.ui.view.widget.AreaPhoneText;
import com.netease.citydate.ui.view.widget.CleanableEditText;
import com.netease.citydate.util.PhoneValidator;

/**
 * Phone login and fast register: the number, with its area code, goes to PhoneCaptchaLoginActivity,
 * which asks for the SMS code. Numbers outside area 86 travel as "area-number".
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    private AreaPhoneText phoneInput;
    private TextView nextButton;
    private TextView errorTip;
    /**
     * Starts at 86; the area picker replaces it, and only 86 keeps the number without a prefix.
     */
    private String areaCode = "86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        showTitle(getString(R.string.phone_login_title));
        errorTip = (TextView) findViewById(R.id.error_tip);
        nextButton = (TextView) findViewById(R.id.btn_complete);
        phoneInput = (AreaPhoneText) findViewById(R.id.et_phone);
        phoneInput.setOnAreaSelectListener(new AreaPhoneText.OnAreaSelectListener() {
            @Override
            public void onAreaSelected(String code) {
                areaCode = code;
                phoneInput.getAreaPhoneText().setText("+" + code);
            }
        });
        phoneInput.addTextWatcher(new CleanableEditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nextButton.setEnabled(s.length() > 0);
            }
        });
        // Disabled until the first character is typed, because the watcher only fires on a change.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String number = phoneInput.getEditText().getText().toString().trim();
        // Only mainland numbers are checked; numbers in other areas go through as typed.
        if ("86".equals(areaCode) && !PhoneValidator.isValidMobile(number)) {
            AccountUtils.showFadingText(errorTip, "手机号不正确");
            return;
        }
        // For example, area 852 with number 12345678 becomes "852-12345678", while an 86 number is
        // sent bare.
        String phone = "86".equals(areaCode) ? number : areaCode + "-" + number;
        PhoneCaptchaLoginActivity.start(this, PhoneCaptchaLoginActivity.createRequestBundle(phone, true, true));
    }
}
