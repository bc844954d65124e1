/*
 * Handles the reply to a monthly-membership purchase (BizType.APPHIGHUSER). It parses the JSON
 * into ApiResult, forces a re-login when the reply reports a login failure, shows a toast chosen
 * by the result value, and then refreshes the home page. It has no layout, and its constructor
 * passes null to the base view.
 */
package com.netease.citydate.ui.view.home.middle.view;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.google.gson.Gson;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.util.Global;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.view.home.HomeBaseView;

/**
 *	充值
 */
@SuppressLint("ViewConstructor")
public class AccountRechargeHomeOldView extends HomeBaseView {

	/**
	 * This is read from Global.home once, when the object is created, and is not read again for
	 * each reply.
	 */
	private Home home = Global.home;

	@Override
	public void onSuccess(BizType type, Bundle data) {
		if (type == BizType.APPHIGHUSER) {
			NetResponseBean response = (NetResponseBean) data.getSerializable("netResponseBean");
			ApiResult chargeResult = new Gson().fromJson(response.getResponseString(), ApiResult.class);
			if (LoginManager.isLoginFailed(chargeResult)) {
				LoginManager.forceRelogin(home);
				return;
			}
			if ("vipcharge".equalsIgnoreCase(chargeResult.getKey())) {
				// "0" means success, and resMsg is shown as the expiry. "-1" shows the server's
				// message, and "-2" reports too few coins. Any other value shows nothing.
				if ("0".equalsIgnoreCase(chargeResult.getValue())) {
					Global.showLongToast("您已经成功开通包月会员服务, 有效期至" + chargeResult.getResMsg());
				} else if ("-1".equalsIgnoreCase(chargeResult.getValue())) {
					Global.showToast(chargeResult.getResMsg());
				} else if ("-2".equalsIgnoreCase(chargeResult.getValue())) {
					Global.showToast("您的金币不足, 请先充值");
				}
			}

			// This runs for every APPHIGHUSER reply that passes the login check, whatever its key
			// or value.
			home.refreshHomepage(true);
		}
	}

	protected AccountRechargeHomeOldView() {
		super(null);
	}

}
