/*
 * Payment screen opened for payType 1. It inflates a footer with a phone-number field. Before
 * submit, the number is checked and added to the request as usermobile.
 */
package com.netease.citydate.ui.activity.charge;

import android.view.LayoutInflater;
import com.netease.citydate.util.PhoneValidator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.citydate.R;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.UrlUtils;

public class Mobile extends AbstractChargeActivity {
	private EditText mobileInput;
	private String mobileNumber;

	@Override
	protected View createFooterView() {
		View footerView = LayoutInflater.from(this).inflate(R.layout.mobile, null);
		payButton = (Button) footerView.findViewById(R.id.payBtn);
		mobileInput = (EditText) footerView.findViewById(R.id.mobileNumber);
		return footerView;
	}

	/**
	 * Reads the field into mobileNumber. Returns false with a toast when it is empty or fails
	 * PhoneValidator, and true otherwise.
	 */
	private boolean initViews() {
		mobileNumber = mobileInput.getText().toString();
		if (StringUtil.isEmptyString(mobileNumber)) {
			Global.showToastByResId(R.string.mobile_no_empty);
			return false;
		} else if (PhoneValidator.isValidMobile(mobileNumber)) {
			return true;
		} else{
			Global.showToastByResId(R.string.mobile_error);
			return false;
		}
	}

	/**
	 * The usermobile parameter is added only after the number passes validation; otherwise false
	 * is returned and nothing is added.
	 */
	@Override
	protected boolean checkBeforeSubmit(NetRequestBean netRequestBean) {
		if (initViews()) { // 判断是否输入合法
			netRequestBean.addParameter("usermobile", mobileNumber);
			return true;
		}
		return false;
	}

}
