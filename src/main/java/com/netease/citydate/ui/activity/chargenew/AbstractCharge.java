/*
 * Drives one in-app charge from a loaded Intent to a success-or-failure callback. loadArguments
 * fills the charge fields, then submitCharge checks them and posts an order request through
 * NetConnector, with the TaskHandler presenter wrapping this object as its TaskCallback. onSuccess
 * parses the reply as PayParams and, by chargeType, hands off to the WeChat SDK, to the Alipay
 * PayTask on an io thread, or to ChargeWebPage started for a result. The outcome is reported
 * through ChargeCallback.onChargeResult from onWxPayResult, handleAlipayResult, or
 * handleActivityResult, which is reached through the listener registered in the constructor.
 */
package com.netease.citydate.ui.activity.chargenew;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.netease.citydate.activityresult.ActivityResultDispatcher;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.PayParams;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.activity.charge.ChargeWebPage;
import com.netease.citydate.ui.activity.charge.alipay.PayResult;
import com.netease.citydate.ui.util.LoadingDialogHelper;
import com.netease.citydate.ui.util.task.TaskCallback;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.wxapi.WXManager;
import com.netease.citydate.wxapi.WXPayCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Not declared abstract, so it can be constructed directly; subclasses reach its protected fields
 * and can override handleActivityResult or showLoading.
 */
public class AbstractCharge implements TaskCallback, WXPayCallback {

    /**
     * 内部使用
     */
    protected String bankCode;
    protected String payType;
    /**
     * Selects the route in submitCharge and onSuccess: 7 goes to WeChat, 2 to Alipay, and any
     * other value to the web page, with 4 also sending bankCode.
     */
    protected  int chargeType;
    /**
     * -1 is also the default read by loadArguments, and submitCharge refuses any amount of 0 or
     * less, so nothing is sent until a positive amount is loaded.
     */
    protected int amount = -1;
    protected Intent requestIntent;
    protected String source;
    protected LoadingDialogHelper loadingHelper;

    protected BaseActivity activity;
    /**
     * Used when starting ChargeWebPage; handleActivityResult matches the literal 100, so the two
     * values must stay equal.
     */
    public final int requestCode = 100;
    public ChargeCallback callback;
    /**
     * Built with this object as its TaskCallback and handed to NetConnector in submitCharge.
     */
    public TaskHandler presenter = new TaskHandler(this);
    //ali
    private final String logTag = "Charge";
    /**
     * Holds the running Alipay subscription so cancelPay can dispose it; each startAlipay call
     * replaces it.
     */
    private io.reactivex.disposables.Disposable payDisposable;

    /**
     * Registers an activity-result listener on the host, so results from ChargeWebPage reach
     * handleActivityResult even though this class is not an Activity.
     */
    public AbstractCharge(BaseActivity activity, ChargeCallback callback){
        this.activity = activity;
        this.callback = callback;
        this.loadingHelper = new LoadingDialogHelper(activity);
        activity.getActivityResultHelper().addListener(new ActivityResultDispatcher.NoOpActivityResultListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                AbstractCharge.this.handleActivityResult(requestCode, resultCode, data);
            }
        });


    }

    //alipay
    private void startAlipay(final String orderInfo){
        // PayTask.pay blocks until the Alipay flow returns, so it runs on the io scheduler and its
        // result is delivered on the main thread, where the toasts and the callback run.
        payDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(orderInfo, true);
                // Only onNext is called, once per subscription; an exception thrown by pay goes to
                // the error consumer below.
                emitter.onNext(result);
            }
        })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.functions.Consumer<String>() {
            @Override
            public void accept(String result) {
                handleAlipayResult(result);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Global.showToast("支付失败");
            }
        });

    }

    /**
     * For status 8000 only a toast is shown and the callback is not invoked, so the caller
     * receives no outcome on that path.
     */
    private void handleAlipayResult(String result){
        PayResult payResult = new PayResult(result);
        String resultInfo = payResult.getResult();

        String resultStatus = payResult.getResultStatus();

        Log.i(logTag, "method->handleMessage,alipay resultInfo: "+resultInfo + " resultStatus: "+resultStatus);

        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            callback.onChargeResult(true, null);
        } else {
            // “8000”代表支付结果确认中
            if (TextUtils.equals(resultStatus, "8000")) {
                Global.showToast("支付结果确认中");
            } else {
                // 其他值视为支付失败
                Global.showToast("支付失败");
                callback.onChargeResult(false, null);
            }
        }
    }

    /**
     * Validates the loaded arguments, builds the request for the chosen route, then shows the
     * loading dialog and sends the request. For example, amount 0 stops at the first toast, and
     * chargeType 7 with WeChat absent stops at the dialog; in both cases no request is sent.
     */
    public void submitCharge(){
        //判断参数
        if(StringUtil.isEmptyString(payType) || amount <= 0){
            Global.showToast("很抱歉，支付详情获取失败，请稍后再试。");
            return;
        }

        NetRequestBean netRequestBean;
        if(chargeType == 7){//微信支付
            //判断微信是否安装
            if (!WXManager.getInstance().getApi(activity).isWXAppInstalled()) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                confirmDialog.setCancelable(true);
                confirmDialog.setTitleText("提示");
                confirmDialog.setMessage("抱歉，您尚未安装微信。");
                confirmDialog
                        .setLeftButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });


                confirmDialog.show();
                return;
            }
            // Registered here and again before sendReq in onSuccess; onWxPayResult unregisters it.
            WXManager.getInstance().registerApp(activity);

            netRequestBean = new NetRequestBean();
            netRequestBean.setUrl(ApiUrls.userChargeUrl);
            netRequestBean.setBizType(BizType.APPUSERCHARGE);
            netRequestBean.addParameter("paytype", payType);
            // The amount goes out as decimal text, e.g. 50 becomes "50".
            netRequestBean.addParameter("amount", amount + "");
        }
        else if(chargeType == 2){//支付宝充值
            netRequestBean = new NetRequestBean();
            // Only the Alipay route posts to createOrderUrl; every other route uses userChargeUrl.
            netRequestBean.setUrl(ApiUrls.createOrderUrl);
            netRequestBean.setBizType(BizType.APPUSERCHARGE);
            netRequestBean.addParameter("paytype", payType);
            netRequestBean.addParameter("amount", amount + "");
        }
        else{
            netRequestBean = new NetRequestBean();
            netRequestBean.setUrl(ApiUrls.userChargeUrl);
            netRequestBean.setBizType(BizType.APPUSERCHARGE);
            netRequestBean.addParameter("paytype", payType);
            netRequestBean.addParameter("amount", "" + amount);
            // bankCode is added only for chargeType 4 and is whatever loadArguments read, which is
            // null if the Intent lacked it.
            if(chargeType == 4)
                netRequestBean.addParameter("bankCode", bankCode);
        }

        // The loading dialog is hidden again in onSuccess and onResult.
        showLoading(true);
        NetConnector connector = new NetConnector(null, presenter, netRequestBean);
        connector.execute();
    }

    /**
     * Only requestCode 100 with RESULT_OK is handled; cancellations and other codes are ignored
     * without any callback. The isSuccess extra defaults to false when it is absent.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode){
            case 100:
                switch (resultCode){
                    case Activity.RESULT_OK:
                        try {
                            // A null Intent is only logged, and no callback is made.
                            if(data == null){
                                LogUtil.logCaughtException("AbstractCharge.onActivityResult", "data is null");
                                return;
                            }
                            boolean result = data.getBooleanExtra("isSuccess", false);
                            String msg = data.getStringExtra("msg");
                            callback.onChargeResult(result, msg);
                        }
                        catch (Exception ex){
                            LogUtil.logCaughtException("AbstractCharge.onActivityResult", Global.getStackTraceText(ex));
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Must run before submitCharge, and data must not be null. A missing amount gives -1, which
     * submitCharge rejects; a missing type gives 0, which takes the web-page route.
     */
    public void loadArguments(Intent data){
        requestIntent = data;
        bankCode = data.getStringExtra("bankCode");
        payType = data.getStringExtra("payType");
        chargeType = data.getIntExtra("type", 0);
        amount = data.getIntExtra("amount", -1);
        source = data.getStringExtra("from");

    }

    /**
     * Hides loading, parses the response JSON into PayParams and forces a re-login when
     * LoginManager reports a login failure. Only APPUSERCHARGE replies whose key equals
     * usercharge, ignoring case, are acted on; all other replies are dropped.
     */
    @Override
    public void onSuccess(BizType bizType, Bundle data) {
        showLoading(false);
        NetResponseBean netResponseBean = (NetResponseBean) data.getSerializable("netResponseBean");
        Gson gson = new Gson();
        PayParams payParams = gson.fromJson(netResponseBean.getResponseString(), PayParams.class);
        if(LoginManager.isLoginFailed(payParams)){
            LoginManager.forceRelogin(activity);
            return;
        }
        if(bizType == BizType.APPUSERCHARGE){
            if("usercharge".equalsIgnoreCase(payParams.getKey())){
                String message = null;
                // The value arrives as text. 0 means the order was created and branches by
                // chargeType, while other codes map to messages; for example, -3 shows the
                // bank-not-selected message.
                int value = Integer.valueOf(payParams.getValue());
                switch (value){
                    case 0:
                        if(chargeType == 7){
                            PayReq request = new PayReq();

                            request.appId = payParams.getAppId();
                            request.partnerId = payParams.getPartnerId();
                            request.prepayId = payParams.getPrepayId();
                            request.packageValue = payParams.getPackageName();
                            request.nonceStr = payParams.getNonceStr();
                            request.timeStamp = payParams.getTimeStamp();
                            request.sign = payParams.getSign();
                            // The callback is set before sendReq so the WeChat result is routed to
                            // onWxPayResult, which clears it again.
                            WXManager.getInstance().setPayCallback(this);
                            WXManager.getInstance().registerApp(activity);
                            boolean sendReq = WXManager.getInstance().getApi(activity).sendReq(request);
                            // sendReq only reports whether the hand-off to WeChat started; the
                            // payment outcome arrives later through onWxPayResult.
                            Log.e("AbstractCharge", sendReq ? "jump to weixin success" : "jump to weixin fail");
                            return;
                        }
                        else if(chargeType == 2){
                            // An empty order string skips Alipay and ends in the error toast
                            // below.
                            if(!TextUtils.isEmpty(payParams.getOrderString())){
                                submitOrder(payParams.getOrderString());
                                return;
                            }
                            message = "获取阿里支付参数失败，请重试";
                            break;
                        }
                        else {
                            // Every other chargeType pays in ChargeWebPage, given the pay URL and
                            // cookie; its result comes back through handleActivityResult with
                            // requestCode 100.
                            Intent intent = new Intent();
                            intent.setClass(activity, ChargeWebPage.class);
                            intent.putExtra("url", payParams.getPayurl());
                            intent.putExtra("cookie", payParams.getCookie());
                            activity.startActivityForResult(intent, requestCode);
                            return;
                        }
                    // Every branch of case 0 returns or breaks, so control never falls through
                    // into case -2.
                    case -2:
                        message = "金额错误";
                        break;
                    case -3:
                        message = "未选择银行";
                        break;
                    case -4:
                        message = "手机号不正确";
                        break;
                    case -5:
                        message = "手机号不是国内手机号";
                        break;
                    default:
                        message = "支付申请失败";
                        break;
                }
                // Every nonzero value, and a missing Alipay order string, ends here with a toast
                // and no callback.
                Global.showToast(message);
                return;
            }

        }
    }

    @Override
    public void onError(BizType bizType, Bundle data) {

    }

    @Override
    public void onCancel(BizType bizType, Bundle data) {

    }

    @Override
    public void onResult(ReturnType returnType, BizType bizType, Bundle data) {
        showLoading(false);
    }


    /**
     * 微信支付回调
     * @param resp
     */
    @Override
    public void onWxPayResult(BaseResp resp) {
        // The pay callback is cleared and the app unregistered before resp is checked. Only
        // responses of type 5 are reported: ERR_OK counts as success, and any other errCode counts
        // as failure.
        WXManager.getInstance().setPayCallback(null);
        WXManager.getInstance().unregisterApp();
        if(resp != null && resp.getType() == 5){
            ChargeCallback callback = this.callback;
            switch (resp.errCode){
                case BaseResp.ErrCode.ERR_OK:
                    callback.onChargeResult(true, null);
                    break;
                default:
                    callback.onChargeResult(false, null);
                    break;
            }
        }
    }

    /**
     * Entry point of the Alipay route; onSuccess calls it with the order string from the server
     * reply.
     */
    public void submitOrder(String orderString){
        // This check repeats the one in onSuccess because submitOrder is public.
        if(TextUtils.isEmpty(orderString)){
            Global.showToast("支付失败,请退出重试");
            return;
        }
        startAlipay(orderString);
    }

    protected void showLoading(boolean isLoading){
        loadingHelper.setLoadingCancelable(isLoading, false);
    }

    /**
     * After dispose, neither handleAlipayResult nor the error toast runs for the pending payment.
     * Does nothing if no payment was started or the subscription was already disposed.
     */
    public void cancelPay(){
        if(payDisposable != null && !payDisposable.isDisposed())
            payDisposable.dispose();
    }

    /**
     * Receives the final outcome; msg is null on every route except the web page, where it is read
     * from the result Intent.
     */
    public interface ChargeCallback{
        void onChargeResult(boolean isSuccess, String msg);
    }
}
