/*
 * Top-up screen for buying gold: it reads the payment detail, the title and the channel type from
 * the launching intent, shows the gold price list with one entry preselected, and on the pay
 * button asks the server for payment parameters. The reply is handled in onSuccess, which either
 * hands the parameters to WeChat (type 7) or opens ChargeWebPage for a result. The amount to
 * charge is kept in selectedMoney, in step with the adapter's selection. The caller learns the
 * outcome when the screen finishes with RESULT_OK, either from onWxPayResult or after the web page
 * returns in onActivityResult. Subclasses supply the footer and can stop a submit.
 */
package com.netease.citydate.ui.activity.charge;

import com.google.gson.Gson;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.PayParams;
import com.netease.citydate.login.bean.PaymentInfo;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.adapter.ChargeGoldPriceAdapter;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.wxapi.WXManager;
import com.netease.citydate.wxapi.WXPayCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 充值页, 列出配置好的充值金额, 从升级页面跳转时显示升级所需的金币
 * <p/>
 * 提交后向后台请求支付参数: 微信支付时调起微信, 其他方式打开网页支付页(ChargeWebPage)
 */
public abstract class AbstractChargeActivity extends SwipeBackActivity implements WXPayCallback {
    protected ListView listView;
    protected Button payButton;
    protected ChargeGoldPriceAdapter priceAdapter;
    protected String fromPage;
    private final String logTag = "AbstractCharge";

    protected TextView monthText, totalCoinsText, needCoinsText;
    protected RelativeLayout upgradeLayout;

    protected PaymentInfo chargeDetail;
    protected String chargeName;
    protected int chargeType;
    /**
     * Holds the getMoney value of the chosen price entry; -1 only until initViews copies in the
     * default entry's amount.
     */
    protected int selectedMoney = -1;

    /**
     * Request code for ChargeWebPage; onActivityResult acts only on results that carry this code.
     */
    public final int webRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge);
        chargeDetail = (PaymentInfo) this.getIntent().getSerializableExtra("detail");
        chargeName = this.getIntent().getStringExtra("name");
        chargeType = this.getIntent().getIntExtra("type", 0);

        // A blank name, a missing detail or an empty price list ends the screen before any view is
        // set up, so initViews can rely on at least one price entry.
        if (StringUtil.isEmptyString(chargeName) || chargeDetail == null
                || chargeDetail.getGoldPriceList() == null || chargeDetail.getGoldPriceList().size() == 0) {
            Global.showToast("很抱歉，支付详情获取失败，请稍后再试。");
            this.finish();
            return;
        }

        // Only the value "upgrade", in any case, changes the layout; any other or absent value
        // hides the upgrade panel.
        fromPage = this.getIntent().getStringExtra("from");

        initViews();
    }

    /**
     * 底部通用布局
     */
    protected abstract View createFooterView();

    private void initViews() {
        showTitle(chargeName);

        View titleBar = findViewById(R.id.titlebar);
        titleBar.setBackgroundResource(R.drawable.titlebar_bg_top);

        upgradeLayout = (RelativeLayout) findViewById(R.id.fromUpgradeRl);

        // When the screen is opened from the upgrade page, the month count, the coins held and the
        // coins needed come from intent extras, each 0 if absent.
        if (!StringUtil.isEmptyString(fromPage) && "upgrade".equalsIgnoreCase(fromPage)) {
            upgradeLayout.setVisibility(View.VISIBLE);

            int month = this.getIntent().getIntExtra("month", 0);
            int totalCoins = this.getIntent().getIntExtra("totalCoins", 0);
            int need = this.getIntent().getIntExtra("need", 0);
            monthText = (TextView) findViewById(R.id.monthTv);
            totalCoinsText = (TextView) findViewById(R.id.totalCoinsTv);
            needCoinsText = (TextView) findViewById(R.id.needCoinsTv);

            // Joining each int with a string keeps setText from treating the number as a string
            // resource id.
            monthText.setText(month + "");
            totalCoinsText.setText(totalCoins + "");
            needCoinsText.setText(" " + need + " ");
        } else {
            upgradeLayout.setVisibility(View.GONE);
        }

        priceAdapter = new ChargeGoldPriceAdapter(this, chargeDetail.getGoldPriceList());

        // An out-of-range index from the server falls back to the first entry; for example, a list
        // of 3 with index 5 selects index 0.
        int defaultIndex = chargeDetail.getPriceSelectIndex();
        if (defaultIndex < 0 || defaultIndex >= chargeDetail.getGoldPriceList().size()) {
            defaultIndex = 0;
        }
        priceAdapter.selectOnly(defaultIndex);
        this.selectedMoney = chargeDetail.getGoldPriceList().get(defaultIndex).getMoney();

        listView = (ListView) findViewById(R.id.chargeListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position goes to the adapter, and notifyDataSetChanged redraws the
                // rows; selectedMoney then follows the tap, so the amount submitted matches the
                // highlighted entry.
                priceAdapter.selectOnly(position);
                priceAdapter.notifyDataSetChanged();

                selectedMoney = chargeDetail.getGoldPriceList().get(position).getMoney();
            }
        });

        // The footer is added before setAdapter, which older ListView versions require.
        View v = createFooterView();
        listView.addFooterView(v);

        listView.setAdapter(priceAdapter);

        // payButton is never looked up in this class, so it must already be non-null here;
        // createFooterView, called just above, is where a subclass can assign it.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayment();
            }
        });
    }

    /**
     * 提交支付请求
     */
    private void submitPayment() {
        // 微信支付
        if (chargeType == 7) {
            // For WeChat pay, a missing WeChat app ends the submit with a notice the user can
            // dismiss, and no server request is made.
            if (!WXManager.getInstance().getApi(this).isWXAppInstalled()) {
                //抱歉，您尚未安装微信。
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setCancelable(true);
                dialog.setTitleText("提示");
                dialog.setMessage("抱歉，您尚未安装微信。");
                dialog.setLeftButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            }
            //注册支付Appid
            WXManager.getInstance().registerApp(this);
        }
        // The request carries the channel from the detail and the selected amount as text; for a
        // selectedMoney of 30, the amount parameter is "30".
        NetRequestBean netBean = new NetRequestBean();
        netBean.setUrl(ApiUrls.userChargeUrl);
        netBean.setBizType(BizType.APPUSERCHARGE);
        netBean.addParameter("paytype", chargeDetail.getPaytype());
        netBean.addParameter("amount", this.selectedMoney + "");

        // Subclasses may add parameters to netBean or return false to stop the submit; the default
        // lets every submit through.
        if (!checkBeforeSubmit(netBean)) {
            return;
        }

        new NetConnector(this, apiCallbackHandler, netBean).execute();
    }

    @Override
    public void onSuccess(BizType bizType, Bundle bundle) {
        // 结果处理
        NetResponseBean resultBean = (NetResponseBean) bundle
                .getSerializable("netResponseBean");
        // The whole body is parsed as PayParams; when handleErrorResult returns true,
        // redirectToLogin runs and the rest of the reply is ignored.
        String temp2 = resultBean.getResponseString();
        Gson gson = new Gson();
        PayParams value = gson.fromJson(temp2, PayParams.class);

        if (handleErrorResult(value)) {
            redirectToLogin();
            return;
        }

        if (bizType == BizType.APPUSERCHARGE) {// 用户充值参数返回
            if ("usercharge".equalsIgnoreCase(value.getKey())) {
                // The value is a numeric status where 0 means success; a non-numeric value throws
                // NumberFormatException here.
                int errorCode = Integer.valueOf(value.getValue());
                if (errorCode != 0) {
                    String errorMsg = "支付申请失败";
                    // Known negative codes get their own messages; any other non-zero code, such
                    // as -1, keeps the generic text, and the screen stays open for another try.
                    switch (errorCode) {
                        case -5:
                            errorMsg = "手机号不是国内手机号";
                            break;
                        case -4:
                            errorMsg = "手机号不正确";
                            break;
                        case -3:
                            errorMsg = "未选择银行";
                            break;
                        case -2:
                            errorMsg = "金额错误";
                            break;
                        default:
                    }
                    Global.showToast(errorMsg);
                    return;
                }

                if (chargeType == 7) {//微信支付

                    // Every PayReq field is copied unchanged from the server reply.
                    PayReq req = new PayReq();

                    req.appId = value.getAppId();
                    req.partnerId = value.getPartnerId();
                    req.prepayId = value.getPrepayId();
                    req.packageValue = value.getPackageName();
                    req.nonceStr = value.getNonceStr();
                    req.timeStamp = value.getTimeStamp();
                    req.sign = value.getSign();
                    // The callback is set before sendReq so the pay result reaches onWxPayResult on
                    // this activity.
                    WXManager.getInstance().setPayCallback(this);
                    WXManager.getInstance().registerApp(this);
                    // This only reports whether WeChat could be opened, not whether payment
                    // succeeded. The outcome arrives later in onWxPayResult.
                    final boolean isPaySuccess = WXManager.getInstance().getApi(this).sendReq(req);
                    Log.e(logTag, isPaySuccess ? "jump to weixin success" : "jump to weixin fail");
                } else {
                    // Other channels open ChargeWebPage with the pay URL and cookie, and its
                    // result comes back to onActivityResult under webRequestCode.
                    Intent intent = new Intent();
                    intent.setClass(this, ChargeWebPage.class);
                    intent.putExtra("url", value.getPayurl());
                    intent.putExtra("cookie", value.getCookie());
                    this.startActivityForResult(intent, this.webRequestCode);

                }
            }
        }
    }


    @Override
    public void onWxPayResult(BaseResp resp) {

        // The callback and the registration are cleared before the response is read, so each new
        // submit must set them again, as onSuccess does.
        WXManager.getInstance().setPayCallback(null);
        WXManager.getInstance().unregisterApp();
        // Only a pay-type response with errCode 0 closes the screen with RESULT_OK and the
        // original intent; a cancel or a failure leaves the user here with no message.
        if (resp != null && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }
    }

    /**
     * 可在子类中定制自己的错误提示和处理流程
     *
     * @return 是否继续后续提交
     */
    protected boolean checkBeforeSubmit(NetRequestBean netBean) {
        return true;
    }

    /**
     * 处理支付回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns from ChargeWebPage are ignored.
        if (resultCode != RESULT_OK) { // 此处的 RESULT_OK 是系统自定义得一个常量
            return;
        }

        try {
            if (data == null) {
                LogUtil.logCaughtException(logTag + ".onActivityResult", "data is null");
                return;
            }

            // 网页支付回调
            if (requestCode == webRequestCode) {
                // The web page's isSuccess flag (false if absent) and msg are copied onto this
                // screen's launching intent, which goes back to the caller as the result.
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                String msg = data.getStringExtra("msg");

                Intent intent = this.getIntent();
                intent.putExtra("isSuccess", isSuccess);
                intent.putExtra("msg", msg);

                setResult(RESULT_OK, intent);
                this.finish();
            }

        } catch (Exception e) {
            // Any exception while reading the result is logged and swallowed, and the screen stays
            // open.
            LogUtil.logCaughtException(logTag + ".onActivityResult",
                    Global.getStackTraceText(e));
        }
    }
}
