// Stand-in for the Alipay SDK's PayTask: always unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Nothing is paid: pay answers resultStatus 6001 (the user left the payment) unless a test has set another status.
 */
public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
