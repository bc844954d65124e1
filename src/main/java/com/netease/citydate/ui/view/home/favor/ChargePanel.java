/*
 * Shows the coin-recharge screen: it fetches payment info from the server, lists the gold price
 * options and the payment channels, and starts a payment for the chosen price and channel.
 * loadArguments is the entry point: it sets chat-purchase mode, hides the balance and pay controls
 * and calls requestBalance. The APPCHARGECOIN response reaches handleResponse, which checks it and
 * passes it to applyPaymentInfo to fill the list, pick a price and select the first channel. The
 * charge button then calls startPayment, which either pays in place through an AbstractCharge
 * instance or starts an activity whose result comes back through handleActivityResult. Both paths
 * end in onPaySuccess or a failure toast.
 */
package com.netease.citydate.ui.view.home.favor;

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
import com.netease.citydate.login.bean.PaymentChannel;
import com.netease.citydate.login.bean.PaymentInfo;
import com.netease.citydate.login.bean.UserStats2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.chargenew.AbstractCharge;
import com.netease.citydate.ui.activity.chargenew.BankSelect;
import com.netease.citydate.ui.adapter.ChargeGoldPriceAdapter;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.dialog.PayMethodDialog;
import com.netease.citydate.ui.view.home.HomeBaseView;
import android.text.style.ForegroundColorSpan;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.UrlUtils;
import com.netease.citydate.util.SpannableUtil.SpannableBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class ChargePanel extends HomeBaseView implements View.OnClickListener {
	/**
	 * Created on the first in-place payment and reused for later ones; onDetachedFromWindow
	 * cancels it and clears it, so the next payment builds a new one.
	 */
	AbstractCharge chargeActivity;

	private BaseActivity host;
	protected ImageView payIcon;
	protected TextView balanceText;
	protected TextView payNameText;
	protected TextView titleText;
	protected ListView chargeList;
	protected View payMethodView;
	protected View chargeButton;
	protected ChargeGoldPriceAdapter adapter;

	/**
	 * Set by showBalance and cleared by loadArguments; while it is true, a payment-info response
	 * in normal mode leaves the balance text alone.
	 */
	protected boolean balanceLoaded;
	/**
	 * True when the screen sells unlimited chat with username; it changes the title, the balance
	 * text, the request parameters and what happens after a successful payment.
	 */
	protected boolean openChat;
	protected String username;

	protected List<PaymentChannel> paymentList;
	protected PaymentInfo paymentInfo;
	protected PaymentChannel selectedPayment;

	/**
	 * -1 means no price is chosen yet, and startPayment does nothing while the value is negative.
	 */
	protected int selectedMoney = -1;

	/**
	 * Decoded once on first need and reused as the placeholder for every downloaded channel icon.
	 */
	private Bitmap defaultIcon;

	/**
	 * Passed to each NetConnector this panel starts, so network results are delivered through a
	 * handler built around this panel.
	 */
	private Handler handler = new TaskHandler(this);

	public ChargePanel(BaseActivity host) {
		super(host);
		this.host = host;
		initViews();
	}

	/**
	 * Stores the response, writes the balance text, shows the hidden controls, selects a price and
	 * selects the first channel. In chat mode the text lists the amount due, the balance and the
	 * shortfall; otherwise it shows only the balance.
	 */
	private void applyPaymentInfo(PaymentInfo payInfo) {
		paymentInfo = payInfo;

		final int color = Color.parseColor("#e9558a");
		SpannableBuilder builder = new SpannableBuilder();
		if (openChat) {
			int amount = payInfo.getPayAmount();
			int balance = payInfo.getBalance();
			// The shortfall is the amount minus the balance, floored at zero: amount 100 with
			// balance 30 gives 70, while balance 150 gives -50, which becomes 0.
			int leftAmount = amount - balance;
			if (leftAmount < 0) {
				leftAmount = 0;
			}
			builder.append("购买服务：与");
			builder.appendWithDefaultSpan(username, new ForegroundColorSpan(color));
			builder.append("的无限畅聊");
			builder.append("\n应付金额：");
			builder.appendWithDefaultSpan(String.valueOf(amount),
					new ForegroundColorSpan(color));
			builder.append("金币");
			builder.append("\n账户余额：");
			builder.appendWithDefaultSpan(String.valueOf(balance),
					new ForegroundColorSpan(color));
			builder.append("金币");
			builder.append("\n仍需充值：");
			builder.appendWithDefaultSpan(String.valueOf(leftAmount),
					new ForegroundColorSpan(color));
			builder.append("金币");
			balanceText.setText(builder.getBuilder());
		} else {
			builder.append("余额：");
			builder.appendWithDefaultSpan(
					String.valueOf(payInfo.getBalance()), new ForegroundColorSpan(color));
			builder.append("金币");
			// a balance already shown by showBalance is kept
			if (!balanceLoaded) {
				balanceText.setText(builder.getBuilder());
			}
		}
		// These three were made INVISIBLE by loadArguments; until this point they cannot be
		// tapped, so the picker and the charge button never run before payment info exists.
		balanceText.setVisibility(View.VISIBLE);
		payMethodView.setVisibility(View.VISIBLE);
		chargeButton.setVisibility(View.VISIBLE);

		adapter.setPrices(paymentInfo.getGoldPriceList());
		// An index outside the list falls back to the first entry: with three prices a server
		// index of 5 or -1 becomes 0. selectedMoney then holds that entry's money.
		int selected = paymentInfo.getPriceSelectIndex();
		if (selected < 0 || selected >= paymentInfo.getGoldPriceList().size()) {
			selected = 0;
		}
		adapter.selectOnly(selected);
		selectedMoney = paymentInfo.getGoldPriceList().get(selected).getMoney();

		paymentList = payInfo.getAndroidPaymentList();

		// handleResponse rejects empty channel lists, so index 0 always exists here.
		selectPayment(paymentList.get(0));

	}
	
	/**
	 * Builds an intent for the channel type: types 2, 5, 6 and 7 target AbstractCharge, type 4
	 * targets BankSelect with the bank list, and any other type returns without doing anything.
	 * The amount comes from selectedMoney, so a payment cannot start until a price is chosen.
	 */
	private void startPayment(PaymentChannel pay) {

		if (selectedMoney < 0) {
			return;
		}

		Intent intent = new Intent();
		switch (pay.getType()) {
		case 2:
			intent.setClass(host, AbstractCharge.class);
			break;
		case 4:
			intent.setClass(host, BankSelect.class);
			intent.putExtra("bankInfo", paymentInfo.getBankInfoList());
			break;
		case 5:
		case 6:
		case 7:
			intent.setClass(host, AbstractCharge.class);
			break;

		default:
			return;
		}

		intent.putExtra("detail", pay);
		intent.putExtra("payType", pay.getPayType());
		intent.putExtra("type", pay.getType());
		intent.putExtra("amount", selectedMoney);

		// these channels are paid in place instead of starting an activity
		if (AbstractCharge.class.getName().equals(
				intent.getComponent().getClassName())) {
			// The callback maps the result to onPaySuccess, or to a toast that shows the returned
			// message or a default failure text when the message is empty.
			if (chargeActivity == null) {
				chargeActivity = new AbstractCharge(host,
						new AbstractCharge.ChargeCallback() {

							@Override
							public void onChargeResult(boolean isSuccess,
									String msg) {
								if (isSuccess) {
									onPaySuccess();
								} else {
									Global.showToast(StringUtil.isEmptyString(msg) ? "支付失败, 请重新尝试"
											: msg);
								}
							}
						});
			}
			// The same intent that would have launched the activity supplies the arguments, so
			// loadArguments must run before submitCharge reads them.
			chargeActivity.loadArguments(intent);
			chargeActivity.submitCharge();
			return;
		}

		// Only the BankSelect path gets here; handleActivityResult acts only on request code 104,
		// so the two values must stay equal.
		host.startActivityForResult(intent, 104);
		host.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * In chat mode with a Home host it reloads the message list. With any other host it returns
	 * isSuccess=true to the caller and closes the activity. In every case it then refreshes the
	 * home page if that activity still exists.
	 */
	private void onPaySuccess() {
		Global.showToast("支付成功");
		if (openChat) {
			if (host instanceof Home) {
				((Home) host).messageList.loadMessages(false);
			} else {
				Intent dataIntent = new Intent();
				dataIntent.putExtra("isSuccess", true);
				host.setResult(Activity.RESULT_OK, dataIntent);
				host.finish();
			}
		}

		// Global.home may be null or destroyed when this panel is hosted by a separate activity,
		// so it is checked before use.
		if (Global.home != null && !Global.home.isDestroyed()) {
			Global.home.refreshHomepage(false);
		}
	}

	/**
	 * Parses the response string into PaymentInfo and accepts it only if both the channel list and
	 * the price list are present and non-empty; otherwise it shows a generic error and leaves the
	 * screen as it was.
	 */
	private void handleResponse(Bundle bundle) {
		NetResponseBean res = (NetResponseBean) bundle
				.getSerializable("netResponseBean");
		PaymentInfo payInfo = GsonUtil.fromJson(res.getResponseString(),
				PaymentInfo.class);

		if (payInfo == null || payInfo.getAndroidPaymentList() == null
				|| payInfo.getAndroidPaymentList().isEmpty()
				|| payInfo.getGoldPriceList() == null
				|| payInfo.getGoldPriceList().isEmpty()) {
			Global.showToastByResId(R.string.common_error);
		} else {
			applyPaymentInfo(payInfo);
		}
	}

	/**
	 * Records the channel, shows its name and chooses an icon: a bundled drawable named after the
	 * image URL's file name, else a download with the default icon as placeholder, else the
	 * default drawable when there is no URL.
	 */
	private void selectPayment(PaymentChannel pay) {
		selectedPayment = pay;
		payNameText.setText(pay.getName());

		// Only the file-name part of the URL is used as the drawable name to look up.
		String imgUrl = pay.getLargeImgUrl() == null ? null : UrlUtils
				.getFileNameFromUrl(pay.getLargeImgUrl());
		if(!StringUtil.isEmptyString(imgUrl)) {
		    // a bundled drawable is preferred over downloading the icon
		    int resId = Global.getResourceId(imgUrl, "drawable");
		    if(resId > 0) {
		        payIcon.setImageResource(resId);
		    } else {

				// Decoded on first use and kept, so later selections reuse the same bitmap instead
				// of decoding it again.
				if(defaultIcon==null){
					defaultIcon= BitmapFactory.decodeResource(Global.context.getResources(),R.drawable.charge_type_default);
				}
		        BitmapLoader.getInstance().loadBitmap(pay.getLargeImgUrl(), payIcon, defaultIcon,
                        new BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(ImageView imageView, Bitmap bitmap,
                                                       BitmapSource source) {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
		    }
		} else {
		    payIcon.setImageResource(R.drawable.charge_type_default);
		}
	}

	/**
	 * The current channel's index is passed so the dialog can mark it; indexOf returns -1 if the
	 * selection is not in the list. The listener routes the user's pick back through
	 * selectPayment.
	 */
	private void showPaymentPicker() {
		PayMethodDialog dialog = new PayMethodDialog(host, paymentList,
				paymentList.indexOf(selectedPayment));
		dialog.setListener(new PayMethodDialog.OnPayMethodSelectedListener() {

			@Override
			public void onSelected(PaymentChannel pay) {
				selectPayment(pay);
			}
		});
		dialog.show();
	}

	/**
	 * Inflates R.layout.charge_new into this panel, wires the buttons and the price list, and sets
	 * the adapter. Views are found with this panel's findViewById, which works only because root
	 * has already been added.
	 */
	protected void initViews() {
		setBackgroundColor(Global.getResources().getColor(
				R.color.user_info_background));
		// Inflated with this panel as parent for layout params but not attached, then added
		// explicitly on the next line.
		View root = LayoutInflater.from(host).inflate(R.layout.charge_new,
				this, false);
		addView(root);

		// The function-list button is wired only when the host is Home, because showFunctionList
		// exists only on that activity.
		if (host instanceof Home) {
			Button btnFunction = (Button) root.findViewById(R.id.functionBtn);
			btnFunction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((Home) host).showFunctionList();
				}
			});
		}

		Button refreshBtn = (Button) root.findViewById(R.id.refreshBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh repeats the request with the current mode, so in chat mode it also asks
				// for the payment list again.
				requestBalance(openChat);
			}
		});

		titleText = (TextView) findViewById(R.id.titleTv);
		balanceText = (TextView) findViewById(R.id.tv_charge);
		chargeList = (ListView) findViewById(R.id.chargeListView);
		payIcon = (ImageView) findViewById(R.id.iv_pay_icon);
		payNameText = (TextView) findViewById(R.id.tv_pay_name);
		payMethodView = findViewById(R.id.layout_pay_method);
		payMethodView.setOnClickListener(this);
		chargeButton = findViewById(R.id.btn_charge);
		chargeButton.setOnClickListener(this);

		adapter = new ChargeGoldPriceAdapter(host);
		chargeList = (ListView) findViewById(R.id.chargeListView);
		chargeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps before the first payment info arrives are ignored, because the price list
				// comes from paymentInfo.
				if (paymentInfo == null) {
					return;
				}
				adapter.selectOnly(position);
				adapter.notifyDataSetChanged();

				// The tapped position indexes the same price list given to the adapter, so the row
				// and the amount match.
				selectedMoney = paymentInfo.getGoldPriceList().get(position)
						.getMoney();
			}
		});

		chargeList.setAdapter(adapter);

	}

	/**
	 * The host activity must forward its results here; only request code 104 with non-null data is
	 * handled, and the failure toast uses the "msg" extra or the default text.
	 */
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (requestCode == 104 && data != null) {
			if (data.getBooleanExtra("isSuccess", false)) {
				onPaySuccess();
			} else {
				String msg = data.getStringExtra("msg");
				Global.showToast(StringUtil.isEmptyString(msg) ? "支付失败, 请重新尝试"
						: msg);
			}
		}
	}

	/**
	 * Called each time the panel is opened. A null bundle means normal mode with no username. It
	 * resets the title, hides the controls and balanceLoaded, then requests fresh data; with a
	 * Home host it also refreshes the home page.
	 */
	public void loadArguments(Bundle args) {
		openChat = false;
		if (args != null) {
			openChat = args.getBoolean("openChat");
			username = args.getString("username");
		}

		titleText
				.setText(Global
						.getResources()
						.getString(
								openChat ? R.string.title_charge_gold_2
										: R.string.title_charge_gold));

		balanceText.setVisibility(View.INVISIBLE);
		payMethodView.setVisibility(View.INVISIBLE);
		chargeButton.setVisibility(View.INVISIBLE);

		balanceLoaded = false;
		requestBalance(openChat);
		if (host instanceof Home) {
			((Home) host).refreshHomepage(false);
		}
	}

	/**
	 * Writes the balance from the user stats and marks it as loaded, so a later payment-info
	 * response in normal mode does not replace this richer text.
	 */
	public void showBalance(UserStats2 stats) {
		balanceLoaded = true;
		SpannableBuilder builder = new SpannableBuilder();
		final int color = Color.parseColor("#e9558a");

		builder.append("余额：");
		builder.appendWithDefaultSpan(String.valueOf(stats.getBalance()),
				new ForegroundColorSpan(color));
		builder.append("金币");

		// Donated coins are added in brackets only when their count is positive, followed by their
		// expiry when one is known.
		if (stats.getDonate() > 0) {
			builder.append("(含赠币").append(String.valueOf(stats.getDonate()));
			String dueDate = stats.getDonateExpire();
			if (!StringUtil.isEmptyString(stats.getDonateExpire())) {
				SimpleDateFormat parseFormat = new SimpleDateFormat(
						"yyyy年MM月dd日", Locale.CHINA);
				SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd",
						Locale.CHINA);
				try {
					// The stored form uses year, month and day markers; it is rewritten with dots.
					// If parsing fails, dueDate keeps the original string.
					Date parse = parseFormat.parse(stats.getDonateExpire());
					dueDate = format.format(parse);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// dueDate is null only when getDonateExpire returned null; then the bracket is closed
			// without an expiry.
			if (dueDate != null) {
				builder.append("，赠币").append(dueDate).append("过期)");
			} else {
				builder.append(")");
			}
		}
		balanceText.setText(builder.getBuilder());
	}

	@Override
	public void onSuccess(BizType bizType, Bundle bundle) {
		// Only the coin-charge business type is handled; other types are ignored here.
		if (bizType == BizType.APPCHARGECOIN) {
			handleResponse(bundle);
		}
	}

	/**
	 * Sends the payment-info request to chargeBuyCoinUrl. When requestPayList is true it adds
	 * type=1, which callers pass as openChat.
	 */
	public void requestBalance(boolean requestPayList) {
		NetRequestBean req = new NetRequestBean();
		req.setUrl(ApiUrls.chargeBuyCoinUrl);
		req.setBizType(BizType.APPCHARGECOIN);
		if (requestPayList) {
			req.addParameter("type", "1");
		}
		new NetConnector(host, handler, req).execute();
	}

	/**
	 * Handles the two views registered with this panel as their listener. The charge button does
	 * nothing until a channel has been selected.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_pay_method:
			showPaymentPicker();
			break;
		case R.id.btn_charge:
			if (selectedPayment == null) {
				return;
			}
			startPayment(selectedPayment);
			break;
		}
	}

	/**
	 * Any in-place payment still in progress is cancelled when the panel leaves the window, and
	 * the instance is dropped so it is not reused.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (chargeActivity != null) {
			chargeActivity.cancelPay();
			chargeActivity = null;
		}
	}
}
