/*
 * Shows the recharge or upgrade screen and lists payment channels in a grid. The "from" extra
 * picks the mode, and the channels arrive as intent extras. requestChargeDetail stores the chosen
 * payType and payName, then sends the detail request. onSuccess parses the reply as PaymentInfo
 * and opens the matching payment screen with request code 104, forwarding the upgrade figures when
 * in upgrade mode. onActivityResult shows the payment outcome, refreshes the homepage and closes
 * this screen.
 */
package com.netease.citydate.ui.activity.charge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.PaymentChannel;
import com.netease.citydate.login.bean.PaymentInfo;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.adapter.ChargeGridAdapter;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AccountRecharge extends SwipeBackActivity {

	/**
	 * Recharge-mode panel; loadIntentData hides it in upgrade mode and shows upgradeLayout
	 * instead.
	 */
	private LinearLayout rechargeLayout;
	private TextView balanceText;
	private TextView donateText;
	private LinearLayout upgradeLayout;
	private TextView monthText;
	private TextView totalCoinsText;
	private TextView needCoinsText;
	private GridView chargeGrid;

	/**
	 * The "from" extra, compared case-insensitively with "recharge" and "upgrade"; onSuccess reads
	 * it again to decide whether to forward the upgrade figures.
	 */
	private String sourceType;
	public ChargeGridAdapter adapter;
	/**
	 * Payment channels read from the launch extras and handed to the grid adapter.
	 */
	private List<PaymentChannel> chargeItems = new ArrayList<PaymentChannel>();
	private String payName;
	private int payType;
	/**
	 * Set only in upgrade mode and kept so onSuccess can put them on the payment screen's intent.
	 */
	private int month;
	private int needCoins;
	private int totalCoins;
	

	private void initViews() {
		showTitle(getString(R.string.account_recharge));

		rechargeLayout = (LinearLayout) super.findViewById(R.id.fromRechargeLl);
		balanceText = (TextView) super.findViewById(R.id.balanceTv);
		donateText = (TextView) super.findViewById(R.id.donateTv);
		upgradeLayout = (LinearLayout) super.findViewById(R.id.fromUpgradeLl);
		monthText = (TextView) super.findViewById(R.id.monthTv);
		totalCoinsText = (TextView) super.findViewById(R.id.totalCoinsTv);
		needCoinsText = (TextView) super.findViewById(R.id.needCoinsTv);
		chargeGrid = (GridView) super.findViewById(R.id.chargeGridView);
	}

	// 加载Intent传过来的数据
	private void loadIntentData() {
		sourceType = getIntent().getStringExtra("from");
		int chargeSize = getIntent().getIntExtra("size", 0);

		if ("recharge".equalsIgnoreCase(sourceType)) {
			int balance = getIntent().getIntExtra("balance", 0);
			int donate = getIntent().getIntExtra("donate", 0);
			String strDonateExpireDate = "";
			
			// The expiry extra is parsed with the yyyy年MM月dd日 pattern and shown as yyyy.MM.dd; a
			// parse failure leaves strDonateExpireDate empty, so the notice simply has no expiry.
			SimpleDateFormat outputdateformat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
			if (!StringUtil.isEmptyString(getIntent().getStringExtra("donateExpire"))) {
				try {
					Date donateExpire = outputdateformat.parse(getIntent().getStringExtra("donateExpire"));
					SimpleDateFormat outputdateformat1 = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
					strDonateExpireDate = outputdateformat1.format(donateExpire);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			balanceText.setText(balance + "金币");
			// A negative donate count hides the line; zero still shows "含0赠币" without an expiry,
			// because the expiry is appended only when donate > 0 and a date was parsed.
			if(donate >= 0){
				String notice = "含" + donate + "赠币";
				if(!StringUtil.isEmptyString(strDonateExpireDate) && donate > 0){
					notice = notice + " - 有效期至" + strDonateExpireDate;
				}
				donateText.setText(notice);
				donateText.setVisibility(View.VISIBLE);
			}else{
				donateText.setText("");
				donateText.setVisibility(View.GONE);
			}
			
		} else if ("upgrade".equalsIgnoreCase(sourceType)) {
			rechargeLayout.setVisibility(View.GONE);
			upgradeLayout.setVisibility(View.VISIBLE);
			month = getIntent().getIntExtra("month", 0);
			totalCoins = getIntent().getIntExtra("totalCoins", 0);
			needCoins = getIntent().getIntExtra("need", 0);

			monthText.setText("" + month);
			totalCoinsText.setText("" + totalCoins);
			needCoinsText.setText(" " + needCoins + " ");
		} else {
			goBack();
		}

		// Each channel is a serializable extra keyed by its index, so size 3 reads keys "0", "1"
		// and "2" in that order.
		for (int i = 0; i < chargeSize; i++) {

			chargeItems.add(((PaymentChannel) getIntent().getSerializableExtra("" + i)));
		}
		if (chargeItems == null)
			return;
		// The first load creates the adapter; a later call swaps in the list and redraws the grid.
		if (adapter == null) {
			adapter = new ChargeGridAdapter(this, chargeItems);
			chargeGrid.setAdapter(adapter);
		} else {
			adapter.setTypes(chargeItems);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * payType and payName are kept so that onSuccess can pick the payment screen and pass the
	 * name on when the response arrives.
	 */
	public void requestChargeDetail(int payType, String payName) {
		this.payType = payType;
		this.payName = payName;

		NetRequestBean netRequestBean = new NetRequestBean();
		netRequestBean.setUrl(ApiUrls.chargeInfoDetailUrl);
		netRequestBean.setBizType(BizType.APPCHARGEINFODETAIL);

		netRequestBean.addParameter("type", "" + payType);
		NetConnector netConnector = new NetConnector(this, apiCallbackHandler, netRequestBean);
		netConnector.execute();
	}

	@Override
	public void onSuccess(BizType bizType, Bundle data) {
		NetResponseBean netResponseBean = (NetResponseBean) data.getSerializable("netResponseBean");
		if (bizType == BizType.APPCHARGEINFODETAIL) {
			Class<?> clas = null;
			Intent intent;
			PaymentInfo payment = new Gson().fromJson(netResponseBean.getResponseString(), PaymentInfo.class); // json解析PaymentInfo
			// A login-failure reply forces a new login and stops here.
			if (LoginManager.isLoginFailed(payment)) {
				LoginManager.forceRelogin(this);
				return;
			}

			if ("chargeinfodetail".equalsIgnoreCase(payment.getKey())) {
				// Success is key "chargeinfodetail" with value "0"; another value shows a failure
				// toast, and another key is ignored.
				if ("0".equalsIgnoreCase(payment.getValue())) {
					intent = new Intent();
					// payType picks the screen: 1 Mobile, 2 Alipay, 3 Card, 4 Bank, 5 to 7 Epay;
					// any other value returns without opening anything.
					switch (payType) {
						case 1:
							clas = Mobile.class;
							break;
						case 2:
							clas = Alipay.class;
							break;
						case 3:
							clas = Card.class;
							break;
						case 4:
							clas = Bank.class;
							break;
						case 5:
						case 6:
						case 7:
							clas = Epay.class;
							break;
						default:
							return;
					}

					intent.setClass(AccountRecharge.this, clas);
					intent.putExtra("detail", payment);
					intent.putExtra("name", payName);
					intent.putExtra("type", payType);
					// In upgrade mode the payment screen gets the same from, month, totalCoins and
					// need extras this screen was opened with.
					if ("upgrade".equalsIgnoreCase(sourceType)) {
						intent.putExtra("from", "upgrade");
						intent.putExtra("month", month);
						intent.putExtra("totalCoins", totalCoins);
						intent.putExtra("need", needCoins);
					}

					// 104 is the request code onActivityResult checks.
					startActivityForResult(intent, 104);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

				} else { // SERVER_FAILED
					Global.showToast("很抱歉，支付详情获取失败，请稍后再试。");
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) // 返回错误, 不需要更新
			return;

		if (requestCode == 104) {

			// Type 7 gets no toast; other types show "支付成功", the returned msg, or a fallback when
			// msg is empty. The homepage is refreshed and this screen closes either way.
			if (payType != 7) {
				String msg = "";
				Boolean isSuccess = data.getBooleanExtra("isSuccess", false); // 抓取支付页面的跳转链接, 表示成功或失败
				if (isSuccess) {
					msg = "支付成功";
				} else {
					msg = data.getStringExtra("msg");
					if (StringUtil.isEmptyString(msg)) {
						msg = "支付失败, 请重新尝试";
					}
				}

				Global.showToast(msg);
			}
			Global.home.refreshHomepage(true);
			goBack();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_recharge);

		// initViews must run first because loadIntentData writes into the views it looks up.
		initViews();
		loadIntentData();
	}

}
