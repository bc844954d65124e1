/*
 * Confirmation screen for buying the monthly VIP service: it shows the service, its price and the
 * account balance from the "data" extra, and works out how much is still owed. When the balance
 * covers the price, confirm sends the VIP order at once; otherwise the user picks a payment
 * channel, and confirm either opens BankSelect for a result or runs an AbstractCharge flow inside
 * this screen. Both payment paths lead to onPaySuccess, which sends the VIP order, and onSuccess
 * shows the server's answer and then opens Home.
 */
package com.netease.citydate.ui.activity.chargenew;

import com.google.gson.Gson;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.EmptyBean;
import com.netease.citydate.login.bean.PaymentChannel;
import com.netease.citydate.login.bean.PaymentOverview;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.bitmap.BitmapCallback;
import com.netease.citydate.ui.bitmap.BitmapLoader;
import com.netease.citydate.ui.bitmap.BitmapSource;
import android.text.style.ForegroundColorSpan;
import com.netease.citydate.ui.view.dialog.PayMethodDialog;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.SpannableUtil;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.UrlUtils;

import java.util.List;

public class ConfirmOpenVip extends SwipeBackActivity implements View.OnClickListener {
    private PaymentOverview vipDetail;
    /**
     * Price minus balance, in the units of getRmb; zero or less means no top-up is needed.
     */
    private int amountDue;
    private ImageView payIconView;
    private TextView payNameView;
    private TextView confirmText;
    private TextView confirmButton;
    private Bitmap defaultPayIcon;

    protected List<PaymentChannel> paymentTypes;
    protected PaymentChannel selectedPaymentType;
    AbstractCharge paymentFlow;
    PayMethodDialog paymentTypeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vipDetail = (PaymentOverview) getIntent().getSerializableExtra("data");

        if (vipDetail == null) {
            Global.showToast("很抱歉，支付详情获取失败，请稍后再试。");
            this.finish();
            return;
        }

        paymentTypes = vipDetail.androidPaymentList; //支付方式列表

        setContentView(R.layout.open_vip_confirm);

        bindOrderInfo();
    }

    private void bindOrderInfo() {
        showTitle(getString(R.string.title_pay));

        confirmText = (TextView) findViewById(R.id.tv_confirm);
        payIconView = (ImageView) findViewById(R.id.iv_pay_icon);
        payNameView = (TextView) findViewById(R.id.tv_pay_name);
        confirmButton = (TextView) findViewById(R.id.btn_pay_confirm);
        View layoutPayMethod = findViewById(R.id.layout_pay_method);

        confirmButton.setOnClickListener(this);

        int colorPrice = Color.parseColor("#e9558a");
        SpannableUtil.SpannableBuilder spanBuilder =
                new SpannableUtil.SpannableBuilder()
                        .append("购买服务：")
                        .append(vipDetail.highFeePrice.getServiceName())
                        .append("\n服务价格：")
                        .appendWithDefaultSpan("￥" + vipDetail.highFeePrice.getRmb(), new Object[]{new ForegroundColorSpan(colorPrice)})
                        .append("\n账户余额：")
                        .appendWithDefaultSpan("￥" + vipDetail.currentBalance + "（" + vipDetail.currentGoldBalance + "金币）", new Object[]{new ForegroundColorSpan(colorPrice)});

        // For example, a price of 30 and a balance of 12 give 18, so the method row becomes
        // clickable and the first channel is preselected; a balance of 30 or more hides the row
        // and leaves no channel selected.
        amountDue = vipDetail.highFeePrice.getRmb() - vipDetail.currentBalance;
        if (amountDue > 0) {
            layoutPayMethod.setOnClickListener(this);
            spanBuilder.append("\n仍需充值：").appendWithDefaultSpan("￥" + amountDue, new Object[]{new ForegroundColorSpan(colorPrice)});

            PaymentChannel defaultPayment = vipDetail.androidPaymentList.get(0);
            showSelectedType(defaultPayment);
        } else {
            layoutPayMethod.setVisibility(View.GONE);
        }

        confirmText.setText(spanBuilder.getBuilder());
    }

    /**
     * 选择支付方式
     */
    private void showPaymentMethods() {
        // The dialog is built once, starting at the channel selected at that moment; later opens
        // reuse it, and each pick goes through showSelectedType.
        if (this.paymentTypeDialog == null) {
            paymentTypeDialog = new PayMethodDialog(ConfirmOpenVip.this, this.paymentTypes,
                    this.paymentTypes.indexOf(selectedPaymentType));
            paymentTypeDialog.setListener(new PayMethodDialog.OnPayMethodSelectedListener() {
                @Override
                public void onSelected(PaymentChannel paymentChannel) {
                    showSelectedType(paymentChannel);
                }
            });
        }

        paymentTypeDialog.show();
    }

    private void showSelectedType(PaymentChannel paymentChannel) {
        // The selection is stored before any icon work, so a pick counts even while its icon is
        // still loading.
        this.selectedPaymentType = paymentChannel;

        payNameView.setText(paymentChannel.getName());

        // A null or blank icon URL shows the default channel icon; otherwise the file name is
        // tried as a bundled drawable, and if none is found the URL is loaded with the default
        // icon as placeholder.
        String iconUrl = (paymentChannel.getLargeImgUrl() == null) ? null : UrlUtils.getFileNameFromUrl(paymentChannel.getLargeImgUrl());
        if (!StringUtil.isEmptyString(iconUrl)) {
            int resId = Global.getResourceId(iconUrl, "drawable");

            if (resId > 0) {
                payIconView.setImageResource(resId);
            } else {
                // The default icon is decoded once and kept for later loads.
                if (defaultPayIcon == null) {
                    defaultPayIcon = BitmapFactory.decodeResource(Global.context.getResources(), R.drawable.charge_type_default);
                }

                BitmapLoader.getInstance().loadBitmap(paymentChannel.getLargeImgUrl(), payIconView, defaultPayIcon, new BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, BitmapSource bitmapSource) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        } else {
            payIconView.setImageResource(R.drawable.charge_type_default);
        }
    }

    private void openPayPage(PaymentChannel paymentChannel) {
        Intent intent = new Intent();

        // Channel type 4 goes to bank selection first; types 2, 5, 6 and 7 go straight to the
        // charge flow; any other type returns with nothing done.
        switch (paymentChannel.getType()) {
            // 类型 4 需先选择银行
            case 4:
                intent.setClass(ConfirmOpenVip.this, BankSelect.class);
                intent.putExtra("bankInfo", vipDetail.bankInfoList);
                break;
            case 2:
            case 5:
            case 6:
            case 7:
                intent.setClass(ConfirmOpenVip.this, AbstractCharge.class);
                break;
            default:
                return;
        }

        // Both routes get the same extras; amount and need both carry amountDue, and from is fixed
        // to "upgrade".
        intent.putExtra("detail", vipDetail);
        intent.putExtra("payType", paymentChannel.getPayType());
        intent.putExtra("type", paymentChannel.getType());
        intent.putExtra("amount", amountDue);
        intent.putExtra("from", "upgrade");
        intent.putExtra("month", vipDetail.highFeePrice.getMonth()); // 月份
        intent.putExtra("need", amountDue);

        // The target class decides the route: the charge flow runs inside this screen with a
        // callback, while BankSelect is started for a result under request code 104.
        if (AbstractCharge.class.getName().equals(intent.getComponent().getClassName())) {
            if (paymentFlow == null) {
                // The flow is created once and reused; a failure shows its message, or a default
                // text when the message is blank.
                paymentFlow = new AbstractCharge(this, new AbstractCharge.ChargeCallback() {
                    @Override
                    public void onChargeResult(boolean isSuccess, String msg) {
                        if (isSuccess) {
                            onPaySuccess();
                        } else {
                            Global.showToast(StringUtil.isEmptyString(msg) ? "支付失败, 请重新尝试" : msg);
                        }
                    }
                });
            }
            paymentFlow.loadArguments(intent);
            paymentFlow.submitCharge();
        } else {
            ConfirmOpenVip.this.startActivityForResult(intent, 104);
            ConfirmOpenVip.this.overridePendingTransition(
                    R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Paying only tops up the balance; the VIP order for the service's month count still has to be
     * sent afterwards.
     */
    private void onPaySuccess() {
        Global.showToast("支付成功");
        submitVipOrder(vipDetail.highFeePrice.getMonth());
    }

    @Override
    public void onSuccess(BizType bizType, Bundle bundle) {
        if (bizType == BizType.APPHIGHUSER) { //开通VIP
            NetResponseBean result = (NetResponseBean) bundle.getSerializable("netResponseBean");

            Gson gson = new Gson();
            EmptyBean value = gson.fromJson(result.getResponseString(), EmptyBean.class);

            // A failed login sends the user to log in again and skips the rest of the reply.
            if (LoginManager.isLoginFailed(value)) {
                LoginManager.forceRelogin(this);
                return;
            }

            // Status 0 shows the expiry from resMsg, -1 shows the server's message and -2 asks for
            // a top-up; any other value or key shows nothing.
            if ("vipcharge".equalsIgnoreCase(value.getKey())) {
                if ("0".equalsIgnoreCase(value.getValue())) {
                    Global.showLongToast("您已经成功开通包月会员服务, 有效期至" + value.getResMsg());
                } else if ("-1".equalsIgnoreCase(value.getValue())) {
                    String message = value.getResMsg();
                    Global.showToast(message);
                } else if ("-2".equalsIgnoreCase(value.getValue())) {
                    String message = "您的金币不足, 请先充值";
                    Global.showToast(message);
                }
            }

            // Home is started with a refresh flag after every reply that passes the login check,
            // whatever its status.
            Intent intent2 = new Intent(this, Home.class);
            intent2.putExtra("refreshData", true);
            intent2.putExtra("target", "memberRecommendView");
            this.startActivity(intent2);
        }
    }

    /**
     * 向服务器提交购买包月VIP的请求
     */
    private void submitVipOrder(int months) {
        NetRequestBean netRequestBean = new NetRequestBean();
        netRequestBean.setUrl(ApiUrls.chargeUrl);
        netRequestBean.setBizType(BizType.APPHIGHUSER);
        // The month count is sent as text, and servicetype is fixed to "1".
        netRequestBean.addParameter("paymonth", months + "");
        netRequestBean.addParameter("servicetype", "1");

        new NetConnector(this, apiCallbackHandler, netRequestBean).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a result from BankSelect, isSuccess true leads on to the VIP order, and false shows
        // the returned message or a default text.
        if (requestCode == 104) {
            // 用户直接返回时没有结果数据
            if (data == null) {
                return;
            }
            if (data.getBooleanExtra("isSuccess", false)) {
                onPaySuccess();
            } else {
                String msg = data.getStringExtra("msg");
                Global.showToast(StringUtil.isEmptyString(msg) ? "支付失败, 请重新尝试" : msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_pay_method:
                showPaymentMethods();
                break;
            case R.id.btn_pay_confirm:
                // With a channel chosen and money still owed, the user pays first; otherwise the
                // balance is taken as covering the price and the order is sent directly.
                if (selectedPaymentType != null && amountDue > 0) {
                    openPayPage(selectedPaymentType);
                } else {
                    submitVipOrder(vipDetail.highFeePrice.getMonth());
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any flow still held is told to cancel and is then dropped when the screen is destroyed.
        if (paymentFlow != null) {
            paymentFlow.cancelPay();
            paymentFlow = null;
        }
    }
}
