/*
 * Account settings screen with a push notification switch and a two-step account cancellation
 * dialog. The switch state is stored as the preference text "1" or "0". refreshPushSwitch redraws
 * the switch from that value on create and after each tap, so the image follows the stored value.
 */
package com.netease.citydate.ui.activity.other;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.netease.citydate.R;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;

public class AccountSettingActivity extends SwipeBackActivity {
	
	private void refreshPushSwitch() {
		// Only "1", in any case, counts as on; any other stored value shows the off image.
		int id = PreferenceData.getRawString(PreferenceKeys.pushNotifyKey).equalsIgnoreCase("1") ? R.drawable.switch_active
				: R.drawable.switch_unactive;
		findViewById(R.id.pushNotifyBtn).setBackgroundResource(id);
	}
	
	/**
	 * First step shows a warning that cancelling the account erases all account data and purchased
	 * benefits for good. It cannot be dismissed by back or outside touch, and its right button
	 * opens the second dialog.
	 */
	private void showLogoutDialog() {
		final ConfirmDialog dialog;
		dialog = new ConfirmDialog(this);
		dialog.setMessage("注销将清空你的所有帐号信息及已购买、获赠的所有服务权益（包括但不限于金钻会员、包月会员、金币、礼物等），且无法恢复，请谨慎操作！");
		dialog.setMessageGravity(Gravity.CENTER);
		dialog.setLeftButton("", null);
		dialog.setRightButton("", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showFinalLogoutDialog();
			}
		});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Second step has one centered button with no listener and, like the first, cannot be
	 * cancelled.
	 */
	private void showFinalLogoutDialog() {
		final ConfirmDialog dialog;
		dialog = new ConfirmDialog(this);
		dialog.setMessage("");
		dialog.setMessageGravity(Gravity.CENTER);
		dialog.setCenterButton("", null);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setting);
		showTitle(getString(R.string.account_setting));
		
		findViewById(R.id.logoutAccountRL).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
		findViewById(R.id.pushNotifyBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the stored value: "1" becomes "0", and any other value becomes "1".
				boolean enabled = PreferenceData.getRawString(PreferenceKeys.pushNotifyKey).equalsIgnoreCase("1");
				PreferenceData.saveRawString(PreferenceKeys.pushNotifyKey,
						enabled ? "0" : "1");
				refreshPushSwitch();
			}
		});
		refreshPushSwitch();
	}
	
}
