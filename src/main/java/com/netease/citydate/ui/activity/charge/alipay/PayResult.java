/*
 * Splits the raw result on "};" and, in each piece, takes the text before "={" as the key and the
 * text after it as the value. Only resultStatus, result and memo are kept.
 */
package com.netease.citydate.ui.activity.charge.alipay;

import android.text.TextUtils;

/**
 * Alipay 返回的结果串: resultStatus={..};result={..};memo={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		// Null or empty input leaves all three fields null.
		if (TextUtils.isEmpty(rawResult))
			return;
		String[] items = rawResult.split("\\};");
		for (int i = 0; i < items.length; i++) {
			int start = items[i].indexOf("={");
			if (start < 0)
				continue;
			String value = items[i].substring(start + 2);
			// split removes the closing brace from every piece but the last, so only the last
			// needs trimming. For example, "resultStatus={9000};memo={}" gives resultStatus "9000"
			// and memo "".
			if (i == items.length - 1 && value.endsWith("}"))
				value = value.substring(0, value.length() - 1);
			String key = items[i].substring(0, start).trim();
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			} else if ("memo".equals(key)) {
				memo = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
