/*
 * Payment screen opened for payTypes 5 to 7; it inflates the epay layout as the footer and binds
 * its pay button.
 */
package com.netease.citydate.ui.activity.charge;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.netease.citydate.R;

public class Epay extends AbstractChargeActivity {

	@Override
	protected View createFooterView() {
		View footerView = LayoutInflater.from(this).inflate(R.layout.epay, null);
		payButton = (Button) footerView.findViewById(R.id.payBtn);
		return footerView;
	}

}
