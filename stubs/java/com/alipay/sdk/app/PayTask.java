// Stand-in for the Alipay SDK's PayTask: always unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Nothing is paid: pay answers resultStatus 6001 (the user left the payment).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={};result={}";
    }
}
