/*
 * Runs the gold-coin recharge page. applyArguments resets the page and sends a charge-info
 * request. The reply comes back to onSuccess as APPCHARGECOIN, is checked in onChargeCoinResponse,
 * and is displayed by showChargeInfo, which reveals the pay controls and preselects a price and
 * the first payment channel. The user changes the price through the list and the channel through
 * PayMethodDialog. The charge button calls startPayment, which either pays in-process through
 * AbstractCharge or starts BankSelect for a result with request code 104. Both paths end in
 * onPaySuccess or in a failure toast.
 */
package com.netease.citydate.ui.view.home.middle.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.UserStats2;
import com.netease.citydate.login.bean.PaymentInfo;
import com.netease.citydate.login.bean.PaymentChannel;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.SpannableUtil.SpannableBuilder;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.UrlUtils;
import com.netease.citydate.ui.adapter.ChargeGoldPriceAdapter;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.chargenew.AbstractCharge;
import com.netease.citydate.ui.activity.chargenew.BankSelect;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.dialog.PayMethodDialog;
import android.text.style.ForegroundColorSpan;
import com.netease.citydate.ui.view.home.HomeBaseView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *	充值
 */
@SuppressLint("ViewConstructor")
public class AccountRechargeHomeView extends HomeBaseView implements View.OnClickListener {

	/**
	 * This is the host activity, which may or may not be Home. Whether it is Home decides the menu
	 * button wiring, the behaviour after payment and the home refresh in applyArguments.
	 */
	private BaseActivity activity;

	protected TextView titleText;

	protected ListView chargeList;

	/** 选中价格对应的金额, 未选中时为-1 */
	protected int selectedAmount = -1;

	protected View payMethodLayout;
	protected ImageView payIcon;
	protected TextView payNameText;
	/** 显示余额及收费信息 */
	protected TextView chargeText;
	protected View chargeButton;


	protected ChargeGoldPriceAdapter chargeAdapter;
	/**
	 * This stays null until the first reply that passes the checks in onChargeCoinResponse, and
	 * the price-list click handler depends on that.
	 */
	protected PaymentInfo chargeInfo;
	protected List<PaymentChannel> paymentList;
	protected PaymentChannel selectedPayment;
	/** true: 从聊天中打开的充值页 */
	protected boolean openChat;
	protected String username;
	/**
	 * showBalance sets this and applyArguments clears it. While it is true, showChargeInfo leaves
	 * the non-chat balance text that showBalance wrote.
	 */
	protected boolean balanceOnly;
	/**
	 * Created on the first in-process payment and reused for later ones. onDetachedFromWindow
	 * cancels it and drops it.
	 */
	AbstractCharge chargeHelper;

	public AccountRechargeHomeView(BaseActivity activity) {
		super(activity);
		this.activity = activity;

		// applyArguments uses the views found here, so it may only be called after construction.
		initView();
	}

	/**
	 * Field initializers run before the rest of the constructor body, so this handler already
	 * exists when a request is sent.
	 */
	private Handler handler = new TaskHandler(this);

	/**
	 * Decoded once, the first time a remote icon is needed, and then reused as the placeholder.
	 */
	private Bitmap defaultIcon;

	private void showChargeInfo(PaymentInfo chargeInfo) {
		this.chargeInfo = chargeInfo;

		// 支付价格信息
		int color = Color.parseColor("#e9558a");
		SpannableBuilder descBuilder = new SpannableBuilder();
		if (openChat) {
			// 差额可能为负数, 此时按0计
			int shouldPay = chargeInfo.getPayAmount() - chargeInfo.getBalance();
			// For example, a payAmount of 30 with a balance of 50 gives -20, which is shown as 0.
			// A payAmount of 50 with a balance of 20 gives 30.
			if (shouldPay < 0) {
				shouldPay = 0;
			}
			descBuilder.append("购买服务：与")
			.appendWithDefaultSpan(username, new ForegroundColorSpan(color))
			.append("的无限畅聊")
			.append("\n应付金额：")
			.appendWithDefaultSpan(String.valueOf(chargeInfo.getPayAmount()), new ForegroundColorSpan(color))
			.append("金币")
			.append("\n账户余额：")
			.appendWithDefaultSpan(String.valueOf(chargeInfo.getBalance()),  new ForegroundColorSpan(color))
			.append("金币")
			.append("\n仍需充值：")
			.appendWithDefaultSpan(String.valueOf(shouldPay),  new ForegroundColorSpan(color))
			.append("金币");
			chargeText.setText(descBuilder.getBuilder());
		} else {
			descBuilder
			.append("余额：")
			.appendWithDefaultSpan(String.valueOf(chargeInfo.getBalance()),  new ForegroundColorSpan(color))
			.append("金币");
			// If showBalance ran first, its richer text, which includes the gift coins, is kept.
			if (!balanceOnly) {
				chargeText.setText(descBuilder.getBuilder());
			}
		}
		// The text is made visible even when it was not replaced here.
		chargeText.setVisibility(View.VISIBLE);

		// 显示提交支付按钮
		payMethodLayout.setVisibility(View.VISIBLE);
		chargeButton.setVisibility(View.VISIBLE);


		// 价格列表
		chargeAdapter.setPrices(this.chargeInfo.getGoldPriceList());
		int index = this.chargeInfo.getPriceSelectIndex();
		// An out-of-range index such as -1, or 5 with only 3 prices, falls back to 0. The list is
		// known to be non-empty because onChargeCoinResponse checked it.
		if (index < 0 || index >= this.chargeInfo.getGoldPriceList().size()) {
			index = 0;
		}
		chargeAdapter.selectOnly(index);
		// The amount sent with the payment is the money value of the selected price.
		selectedAmount = this.chargeInfo.getGoldPriceList().get(index).getMoney();

		paymentList = chargeInfo.getAndroidPaymentList();
		// onChargeCoinResponse, the only caller, has already rejected an empty channel list, so
		// get(0) has an item to return.
		showPaymentItem(paymentList.get(0));
	}

	private void startPayment(PaymentChannel item) {
		// While no price has been selected, selectedAmount is still -1 and the tap does nothing.
		if (selectedAmount < 0) {
			return;
		}
		Intent intent = new Intent();
		int type = item.getType();
		// Types 2, 5, 6 and 7 are paid in-process through AbstractCharge. Type 4 opens BankSelect
		// with the bank list. Any other type does nothing.
		switch (type) {
			case 2:
			case 5:
			case 6:
			case 7:
				intent.setClass(activity, AbstractCharge.class);
				break;
			case 4:
				intent.setClass(activity, BankSelect.class);
				intent.putExtra("bankInfo", chargeInfo.getBankInfoList());
				break;
			default:
				return;
		}
		// These extras are shared by both payment paths.
		intent.putExtra("detail", item);
		intent.putExtra("payType", item.getPayType());
		intent.putExtra("type", item.getType());
		intent.putExtra("amount", selectedAmount);
		// The path is chosen by the class set in the switch. getComponent is set here, because
		// every case that breaks out of the switch called setClass.
		if (AbstractCharge.class.getName().equals(intent.getComponent().getClassName())) {
			if (chargeHelper == null) {
				chargeHelper = new AbstractCharge(activity, new AbstractCharge.ChargeCallback() {
					@Override
					public void onChargeResult(boolean success, String msg) {
						if (success) {
							onPaySuccess();
						} else {
							Global.showToast(StringUtil.isEmptyString(msg) ? "支付失败, 请重新尝试" : msg);
						}
					}
				});
			}
			// The same intent's extras feed the helper instead of starting an activity. Since the
			// helper is reused, each tap loads fresh arguments into it.
			chargeHelper.loadArguments(intent);
			chargeHelper.submitCharge();
		} else {
			// The result comes back through onActivityResult with code 104, which the host
			// activity has to forward to this view.
			activity.startActivityForResult(intent, 104);
			activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	/**
	 * Both the in-process callback and onActivityResult call this.
	 */
	private void onPaySuccess() {
		Global.showToast("支付成功");

		//支付成功后，判断是否是聊天支付，选择返回到 home 或者 finish
		if (openChat) {
			// Only a chat-initiated payment leaves this page. Inside Home it reloads the message
			// list, otherwise the host finishes with isSuccess=true for its caller.
			if (activity instanceof Home) {
				((Home)activity).messageList.loadMessages(false);
			} else {
				Intent intentNew = new Intent();
				intentNew.putExtra("isSuccess", true);
				activity.setResult(Activity.RESULT_OK, intentNew);
				activity.finish();
			}
		}

		// The global home page is refreshed whether or not the payment came from chat. This is
		// skipped when there is no home or it has been destroyed.
		if (Global.home != null && !Global.home.isDestroyed()) {
			Global.home.refreshHomepage(false);
		}
	}

	private void onChargeCoinResponse(Bundle data) {
		NetResponseBean httpResponse = (NetResponseBean) data.getSerializable("netResponseBean");

		// The null check below covers a reply that parses to no object.
		PaymentInfo detail = GsonUtil.fromJson(httpResponse.getResponseString(), PaymentInfo.class);

		// A missing or empty payment or price list counts as an error. The pay controls then stay
		// hidden as applyArguments left them.
		if (detail == null || detail.getAndroidPaymentList() == null
				|| detail.getAndroidPaymentList().isEmpty()
				|| detail.getGoldPriceList() == null
				|| detail.getGoldPriceList().isEmpty()) {
			Global.showToast(R.string.common_error);
			return;
		}

		showChargeInfo(detail);
	}

	/**
	 * The icon is chosen in three steps. With no image URL or an empty file name, the default
	 * drawable is used. A file name that matches a bundled drawable uses that drawable. Otherwise
	 * the image is loaded from the URL, with the default shown meanwhile.
	 */
	private void showPaymentItem(PaymentChannel method) {
		selectedPayment = method;
		payNameText.setText(method.getName());
		String iconUrl = method.getLargeImgUrl() == null
				? null : UrlUtils.getFileNameFromUrl(method.getLargeImgUrl());
		if (StringUtil.isEmptyString(iconUrl)) {
			payIcon.setImageResource(R.drawable.charge_type_default);
		} else {
			int resId = Global.getResourceId(iconUrl, "drawable");
			// A positive id counts as a bundled drawable whose name equals the file name from the
			// URL.
			if (resId > 0) {
				payIcon.setImageResource(resId);
			} else {
				if (defaultIcon == null) {
					defaultIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.charge_type_default);
				}
				BitmapLoader.getInstance().loadBitmap(method.getLargeImgUrl(), payIcon, defaultIcon, new BitmapCallback() {
					@Override
					public void onBitmapLoaded(ImageView view, Bitmap bitmap, BitmapSource result) {
						view.setImageBitmap(bitmap);
					}
				});
			}
		}
	}

	private void showPaymentPicker() {
		// The current channel's position in the list marks the dialog's initial choice. indexOf
		// gives -1 if the channel is not in the list.
		PayMethodDialog picker = new PayMethodDialog(activity, paymentList, paymentList.indexOf(selectedPayment));
		picker.setListener(new PayMethodDialog.OnPayMethodSelectedListener() {
			@Override
			public void onSelected(PaymentChannel item) {
				showPaymentItem(item);
			}
		});
		picker.show();
	}

	protected void initView() {
		setBackgroundColor(Global.context.getColor(R.color.user_info_background));

		// The view is inflated against this view with attachToRoot false and then added by hand,
		// so the root's layout params are kept.
		View chargeView = LayoutInflater.from(activity).inflate(R.layout.charge_new, this, false);
		addView(chargeView);
		// The menu button is wired only when the host is Home, because it calls
		// Home.showFunctionList.
		if (activity instanceof Home) {
			Button menuBtn = (Button)chargeView.findViewById(R.id.functionBtn);
			menuBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Home)activity).showFunctionList();
				}
			});
		}
		Button refreshButton = (Button) chargeView.findViewById(R.id.refreshBtn);
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestChargeInfo(openChat);
			}
		});

		// findViewById on this view searches the subtree added above, so these lookups have to
		// come after addView.
		titleText = (TextView)findViewById(R.id.titleTv);

		chargeText = (TextView)findViewById(R.id.tv_charge);

		chargeList = (ListView)findViewById(R.id.chargeListView);
		
		payIcon = (ImageView) findViewById(R.id.iv_pay_icon);
		payNameText = (TextView) findViewById(R.id.tv_pay_name);
		payMethodLayout = findViewById(R.id.layout_pay_method);
		payMethodLayout.setOnClickListener(this);
		chargeButton = findViewById(R.id.btn_charge);
		chargeButton.setOnClickListener(this);

		chargeAdapter = new ChargeGoldPriceAdapter(activity);
		chargeList = (ListView)findViewById(R.id.chargeListView);
		chargeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks are ignored until a valid reply has arrived. position indexes the same
				// price list that the adapter shows.
				if (chargeInfo == null) {
					return;
				}
				chargeAdapter.selectOnly(position);
				chargeAdapter.notifyDataSetChanged();
				selectedAmount = chargeInfo.getGoldPriceList().get(position).getMoney();
			}
			
		});
		chargeList.setAdapter(chargeAdapter);
	}

	/**
	 * 当activity发生resule时将结果传递到此处,以便执行特定操作
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from startPayment's request 104 that carry data are handled, so a result
		// without data shows nothing.
		if (requestCode == 104 && data != null) {
			if (data.getBooleanExtra("isSuccess", false)) {
				onPaySuccess();
			} else {
				String errorMsg = data.getStringExtra("msg");
				if (StringUtil.isEmptyString(errorMsg)) {
					errorMsg = "支付失败, 请重新尝试";
				}
				Global.showToast(errorMsg);
			}
		}
	}

	public void applyArguments(Bundle extras) {
		// openChat is cleared so that missing extras give the normal page rather than keep the
		// last chat state.
		openChat = false;
		if (extras != null) {
			openChat = extras.getBoolean("openChat");
			username = extras.getString("username");
		}


		titleText.setText(Global.context.getString(openChat ? R.string.title_charge_gold_2 : R.string.title_charge_gold));
		// INVISIBLE keeps the layout space while the controls wait for showChargeInfo.
		chargeText.setVisibility(View.INVISIBLE);
		payMethodLayout.setVisibility(View.INVISIBLE);
		chargeButton.setVisibility(View.INVISIBLE);
		balanceOnly = false;

		// 发起充值API请求
		requestChargeInfo(openChat);
		
		if (activity instanceof Home) {
			Home home = (Home) activity;
			// The home page is refreshed only when the host is Home.
			home.refreshHomepage(false);
		}
	}

	/**
	 * Writes the balance text. When gift coins are positive it adds their count and their expiry.
	 * An expiry that parses as year年month月day日 is reformatted with dots, a string that fails to
	 * parse is shown as it is, and a null expiry just closes the parenthesis.
	 */
	public void showBalance(UserStats2 balanceInfo) {
		balanceOnly = true;
		SpannableBuilder descBuilder = new SpannableBuilder();
		int color = Color.parseColor("#e9558a");
		descBuilder
		.append("余额：")
		.appendWithDefaultSpan(String.valueOf(balanceInfo.getBalance()), new ForegroundColorSpan(color))
		.append("金币");
		if (balanceInfo.getDonate() > 0) {
			descBuilder.append("(含赠币").append(String.valueOf(balanceInfo.getDonate()));
			String dateStr = balanceInfo.getDonateExpire();
			if (!StringUtil.isEmptyString(balanceInfo.getDonateExpire())) {
				SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
				try {
					Date date = inputFormat.parse(balanceInfo.getDonateExpire());
					dateStr = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(date);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
			if (dateStr == null) {
				descBuilder.append(")");
			} else {
				descBuilder.append("，赠币").append(dateStr).append("过期)");
			}
		}
		chargeText.setText(descBuilder.getBuilder());
	}

	@Override
	public void onSuccess(BizType type, Bundle data) {
		// Replies of any other business type are ignored here.
		if (type == BizType.APPCHARGECOIN) {
			onChargeCoinResponse(data);
		}
	}

	/**
	 * @param fromChat 是否聊天规则中点击充值跳转过来的
	 */
	public void requestChargeInfo(boolean fromChat) {
		NetRequestBean request = new NetRequestBean();
		request.setUrl(ApiUrls.chargeBuyCoinUrl);
		request.setBizType(BizType.APPCHARGECOIN);
		if (fromChat) {
			// A request from chat adds type=1, and a normal page sends no type parameter.
			request.addParameter("type", "1");
		}

		new NetConnector(activity, handler, request).execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.layout_pay_method:
			showPaymentPicker();
			break;
		case R.id.btn_charge:
			// selectedPayment is null until showChargeInfo has run, and a tap before then does
			// nothing.
			if (selectedPayment != null) {
				startPayment(selectedPayment);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels any in-process payment when the view leaves the window. Dropping the reference
		// means the next payment builds a new helper.
		if (chargeHelper != null) {
			chargeHelper.cancelPay();
			chargeHelper = null;
		}
	}

}
