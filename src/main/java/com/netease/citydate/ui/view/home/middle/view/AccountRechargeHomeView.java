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
import com.netease.citydate.data.ApiUrls;
import com.netease.citydate.data.BizType;
import com.netease.citydate.data.RequestTask;
import com.netease.citydate.data.bean.BalanceInfo;
import com.netease.citydate.data.bean.ChargeDetail;
import com.netease.citydate.data.bean.PaymentItem;
import com.netease.citydate.net.http.HttpRequest;
import com.netease.citydate.net.http.HttpResponse;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.SpannableBuilder.Builder;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.UrlUtils;
import com.netease.citydate.ui.adapter.ChargeAdapter;
import com.netease.citydate.ui.activity.AbstractActivityNoGuesture;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.chargenew.BankSelect;
import com.netease.citydate.ui.activity.chargenew.ChargeNewHelper;
import com.netease.citydate.ui.support.image.ImageLoadCallback;
import com.netease.citydate.ui.support.image.ImageLoadResult;
import com.netease.citydate.ui.support.image.ImageLoader;
import com.netease.citydate.ui.support.handler.RequestHelper;
import com.netease.citydate.ui.view.dialog.PaymentPicker;
import com.netease.citydate.ui.view.span.ColorSpan;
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

	private AbstractActivityNoGuesture activity;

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


	protected ChargeAdapter chargeAdapter;
	protected ChargeDetail chargeInfo;
	protected List<PaymentItem> paymentList;
	protected PaymentItem selectedPayment;
	/** true: 从聊天中打开的充值页 */
	protected boolean openChat;
	protected String username;
	protected boolean balanceOnly;
	ChargeNewHelper chargeHelper;

	public AccountRechargeHomeView(AbstractActivityNoGuesture activity) {
		super(activity);
		this.activity = activity;

		initView();
	}

	private Handler handler = new RequestHelper(this);

	private Bitmap defaultIcon;

	private void showChargeInfo(ChargeDetail chargeInfo) {
		this.chargeInfo = chargeInfo;

		// 支付价格信息
		int color = Color.parseColor("#e9558a");
		Builder descBuilder = new Builder();
		if (openChat) {
			// 差额可能为负数, 此时按0计
			int shouldPay = chargeInfo.getPayAmount() - chargeInfo.getBalance();
			if (shouldPay < 0) {
				shouldPay = 0;
			}
			descBuilder.append("购买服务：与")
			.append(username, new ColorSpan(color))
			.append("的无限畅聊")
			.append("\n应付金额：")
			.append(String.valueOf(chargeInfo.getPayAmount()), new ColorSpan(color))
			.append("金币")
			.append("\n账户余额：")
			.append(String.valueOf(chargeInfo.getBalance()),  new ColorSpan(color))
			.append("金币")
			.append("\n仍需充值：")
			.append(String.valueOf(shouldPay),  new ColorSpan(color))
			.append("金币");
			chargeText.setText(descBuilder.build());
		} else {
			descBuilder
			.append("余额：")
			.append(String.valueOf(chargeInfo.getBalance()),  new ColorSpan(color))
			.append("金币");
			// Once showBalance has run, its text (which may include donated coins) is kept.
			// applyArguments clears balanceOnly again.
			if (!balanceOnly) {
				chargeText.setText(descBuilder.build());
			}
		}
		chargeText.setVisibility(View.VISIBLE);

		// 显示提交支付按钮
		payMethodLayout.setVisibility(View.VISIBLE);
		chargeButton.setVisibility(View.VISIBLE);


		// 价格列表
		chargeAdapter.setData(this.chargeInfo.getGoldPriceList());
		// A server index outside the price list falls back to the first price. This and get(0)
		// below expect at least one price and one payment item.
		int index = this.chargeInfo.getPriceSelectIndex();
		if (index < 0 || index >= this.chargeInfo.getGoldPriceList().size()) {
			index = 0;
		}
		chargeAdapter.setSelectedIndex(index);
		selectedAmount = this.chargeInfo.getGoldPriceList().get(index).getMoney();

		paymentList = chargeInfo.getAndroidPaymentList();
		// The first payment method is the default selection.
		showPaymentItem(paymentList.get(0));
	}

	private void startPayment(PaymentItem item) {
		// selectedAmount stays -1 until price info arrives, so no payment starts before that.
		if (selectedAmount < 0) {
			return;
		}
		Intent intent = new Intent();
		int type = item.getType();
		// Types 2, 5, 6 and 7 are paid in-process through ChargeNewHelper. Type 4 opens BankSelect
		// with the bank list. Any other type does nothing.
		switch (type) {
			case 2:
			case 5:
			case 6:
			case 7:
				intent.setClass(activity, ChargeNewHelper.class);
				break;
			case 4:
				intent.setClass(activity, BankSelect.class);
				intent.putExtra("bankInfo", chargeInfo.getBankInfoList());
				break;
			default:
				return;
		}
		intent.putExtra("detail", item);
		intent.putExtra("payType", item.getPayType());
		intent.putExtra("type", item.getType());
		intent.putExtra("amount", selectedAmount);
		if (ChargeNewHelper.class.getName().equals(intent.getComponent().getClassName())) {
			// One helper is created lazily and reused for later payments. It is released and
			// cleared in onDetachedFromWindow.
			if (chargeHelper == null) {
				chargeHelper = new ChargeNewHelper(activity, new ChargeNewHelper.ResultListener() {
					@Override
					public void onPayResult(boolean success, String msg) {
						if (success) {
							onPaySuccess();
						}
					}
				});
			}
			chargeHelper.setPayIntent(intent);
			chargeHelper.startPay();
		} else {
			// Request code 104 must match the check in onActivityResult, which reports the
			// outcome.
			activity.startActivityForResult(intent, 104);
			activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	private void onPaySuccess() {
		Global.showToast("支付成功");

		//支付成功后，判断是否是聊天支付，选择返回到 home 或者 finish
		if (openChat) {
			// Only a chat-initiated payment leaves this page. Inside Home it returns to the home
			// screen, otherwise the host finishes with isSuccess=true for its caller.
			if (activity instanceof Home) {
				((Home)activity).navigator.returnHome();
			} else {
				Intent intentNew = new Intent();
				intentNew.putExtra("isSuccess", true);
				activity.setResult(Activity.RESULT_OK, intentNew);
				activity.finish();
			}
		}

		if (AppUtils.loadingDialog != null && !AppUtils.loadingDialog.isDestroyed()) {
			AppUtils.loadingDialog.setShowing(false);
		}
	}

	private void onChargeCoinResponse(Bundle data) {
		HttpResponse httpResponse = (HttpResponse) data.getSerializable("netResponseBean");

		ChargeDetail detail = GsonUtil.fromJson(httpResponse.getResponseString(), ChargeDetail.class);

		// A missing payment or price list counts as an error. The pay controls then stay hidden as
		// applyArguments left them.
		if (detail == null || detail.getAndroidPaymentList() == null
				|| detail.getGoldPriceList() == null) {
			Global.showToast(R.string.common_error);
			return;
		}

		showChargeInfo(detail);
	}

	private void showPaymentItem(PaymentItem method) {
		selectedPayment = method;
		payNameText.setText(method.getName());
		// Icon lookup order: an empty URL gives the default drawable, a name matching a bundled
		// drawable uses that resource, and anything else is loaded remotely with the default
		// bitmap as placeholder.
		String iconUrl = method.getLargeImgUrl() == null
				? null : UrlUtils.getFileNameFromUrl(method.getLargeImgUrl());
		if (StringUtil.isEmptyString(iconUrl)) {
			payIcon.setImageResource(R.drawable.charge_type_default);
		} else {
			int resId = Global.getResourceId(iconUrl, "drawable");
			if (resId > 0) {
				payIcon.setImageResource(resId);
			} else {
				// The default bitmap is decoded once and cached for later items.
				if (defaultIcon == null) {
					defaultIcon = BitmapFactory.decodeResource(AppUtils.currentActivity.getResources(), R.drawable.charge_type_default);
				}
				ImageLoader.getInstance().load(method.getLargeImgUrl(), payIcon, defaultIcon, new ImageLoadCallback() {
					@Override
					public void onImageLoaded(ImageView view, Bitmap bitmap, ImageLoadResult result) {
						view.setImageBitmap(bitmap);
					}
				});
			}
		}
	}

	private void showPaymentPicker() {
		// indexOf gives -1 when the current selection is not in the list.
		PaymentPicker picker = new PaymentPicker(activity, paymentList, paymentList.indexOf(selectedPayment));
		picker.setOnPaymentSelectedListener(new PaymentPicker.OnPaymentSelectedListener() {
			@Override
			public void onSelected(PaymentItem item) {
				showPaymentItem(item);
			}
		});
		picker.show();
	}

	protected void initView() {
		setBackgroundColor(Global.context.getColor(R.color.user_info_background));

		View chargeView = LayoutInflater.from(activity).inflate(R.layout.charge_new, this, false);
		addView(chargeView);
		if (activity instanceof Home) {
			Button menuBtn = (Button)chargeView.findViewById(R.id.functionBtn);
			menuBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Home)activity).toggleMenu();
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

		titleText = (TextView)findViewById(R.id.titleTv);

		chargeText = (TextView)findViewById(R.id.tv_charge);

		chargeList = (ListView)findViewById(R.id.chargeListView);
		
		payIcon = (ImageView) findViewById(R.id.iv_pay_icon);
		payNameText = (TextView) findViewById(R.id.tv_pay_name);
		payMethodLayout = findViewById(R.id.layout_pay_method);
		payMethodLayout.setOnClickListener(this);
		chargeButton = findViewById(R.id.btn_charge);
		chargeButton.setOnClickListener(this);

		chargeAdapter = new ChargeAdapter(activity);
		chargeList = (ListView)findViewById(R.id.chargeListView);
		chargeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on prices are ignored until charge info has loaded.
				if (chargeInfo == null) {
					return;
				}
				chargeAdapter.setSelectedIndex(position);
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
		if (requestCode == 104) {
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
		// Reset so that a reused view opened without extras shows the normal charge title.
		openChat = false;
		if (extras != null) {
			openChat = extras.getBoolean("openChat");
			username = extras.getString("username");
		}


		titleText.setText(Global.context.getString(openChat ? R.string.title_charge_gold_2 : R.string.title_charge_gold));
		// Kept hidden until the response arrives; showChargeInfo makes them visible again.
		chargeText.setVisibility(View.INVISIBLE);
		payMethodLayout.setVisibility(View.INVISIBLE);
		chargeButton.setVisibility(View.INVISIBLE);
		balanceOnly = false;

		// 发起充值API请求
		requestChargeInfo(openChat);
		
		if (activity instanceof Home) {
			Home home = (Home) activity;
			home.refreshAccount(false);
		}
	}

	public void showBalance(BalanceInfo balanceInfo) {
		balanceOnly = true;
		Builder descBuilder = new Builder();
		int color = Color.parseColor("#e9558a");
		descBuilder
		.append("余额：")
		.append(String.valueOf(balanceInfo.getBalance()), new ColorSpan(color))
		.append("金币");
		// The donation part appears only for a positive amount. Its expiry is rewritten from
		// "yyyy年MM月dd日" to "yyyy.MM.dd". A string that does not parse is shown as received.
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
		chargeText.setText(descBuilder.build());
	}

	@Override
	public void onNetResponse(BizType type, Bundle data) {
		if (type == BizType.APPCHARGECOIN) {
			onChargeCoinResponse(data);
		}
	}

	/**
	 * @param fromChat 是否聊天规则中点击充值跳转过来的
	 */
	public void requestChargeInfo(boolean fromChat) {
		HttpRequest request = new HttpRequest();
		request.setUrl(ApiUrls.CHARGE_COIN_URL);
		request.setBizType(BizType.APPCHARGECOIN);
		if (fromChat) {
			// The type=1 parameter is sent only for the chat-initiated charge.
			request.addParameter("type", "1");
		}

		new RequestTask(activity, handler, request).execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.layout_pay_method:
			showPaymentPicker();
			break;
		case R.id.btn_charge:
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
		if (chargeHelper != null) {
			chargeHelper.release();
			chargeHelper = null;
		}
	}

}
