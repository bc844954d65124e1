/*
 * Base screen for buying coins. It shows a selectable price list from the PaymentInfo passed in
 * the intent, sends a charge request for the chosen amount, then pays either through the WeChat
 * open SDK or through ChargeWebPage. onCreate reads and checks the extras, initViews builds the
 * list and the upgrade summary, and the pay button runs startPay; NetConnector then reports back
 * to onSuccess through the inherited presenter. Payment outcomes arrive in onWxPayResult or
 * onActivityResult, which close the screen with RESULT_OK in the cases described there. Subclasses
 * supply the footer view, set payButton, and may veto a request in validateRequest.
 */
package com.netease.citydate.ui.activity.charge;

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

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.PaymentInfo;
import com.netease.citydate.login.bean.PayParams;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.AbstractActivity;
import com.netease.citydate.ui.adapter.ChargeGoldPriceAdapter;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.wxapi.WXManager;
import com.netease.citydate.wxapi.WXPayCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public abstract class AbstractCharge extends AbstractActivity implements WXPayCallback{
    
    protected PaymentInfo chargeDetail;
    protected String pageTitle;
    /**
     * The value 7 selects the SDK payment path; any other value uses the web page.
     */
    protected int payType;

    protected ListView priceListView;
    protected ChargeGoldPriceAdapter priceAdapter;
	protected Button payButton;
    protected RelativeLayout upgradeLayout;
    protected String fromSource;
    // 从升级过来显示的字段
	protected TextView monthView;
	protected TextView totalCoinsView;
	protected TextView needCoinsView;
    
    private final String TAG = "AbstractCharge";

    /**
     * Money of the selected price row; it is -1 only until initViews picks the default row.
     */
    protected int selectedMoney = -1;
    
    protected abstract View createFooterView();
    
    private void initViews(){
        setTitleText(pageTitle);
        findViewById(R.id.titlebar).setBackgroundResource(R.drawable.titlebar_bg_top);
    	upgradeLayout = (RelativeLayout) findViewById(R.id.fromUpgradeRl);
    	// The match ignores case, so "Upgrade" also shows the summary; any other or missing source
    	// hides it.
    	if(!StringUtil.isEmptyString(fromSource) && "upgrade".equalsIgnoreCase(fromSource)){
    		upgradeLayout.setVisibility(View.VISIBLE);
    		int month = getIntent().getIntExtra("month", 0);
    		int totalCoins = getIntent().getIntExtra("totalCoins", 0);
    		int need = getIntent().getIntExtra("need", 0);
    		
    		monthView = (TextView) findViewById(R.id.monthTv);
    		totalCoinsView = (TextView) findViewById(R.id.totalCoinsTv);
    		needCoinsView = (TextView) findViewById(R.id.needCoinsTv);
    		
    		// The ints are turned into strings because setText(int) would treat the number as a
    		// string resource id.
    		monthView.setText("" + month);
    		totalCoinsView.setText("" + totalCoins);
    		needCoinsView.setText(" " + need + " ");
    	}else{
    		upgradeLayout.setVisibility(View.GONE);
    	}
        
        priceAdapter = new ChargeGoldPriceAdapter(this, chargeDetail.getGoldPriceList());
        // 默认选中返回的项,如果返回的index<0 or >=列表的长度，设置默认选中第一项
        int selectPosition = chargeDetail.getPriceSelectIndex();
        // Example: with three prices, an index of 5 or -1 falls back to row 0, while an index of 2
        // is kept.
        if(selectPosition < 0 || selectPosition >= chargeDetail.getGoldPriceList().size()){
            selectPosition = 0;
        }
        
        // The adapter's selection and selectedMoney are set together so the highlighted row and
        // the amount sent always match.
        priceAdapter.selectOnly(selectPosition);
        selectedMoney = chargeDetail.getGoldPriceList().get(selectPosition).getMoney();
        
        priceListView = (ListView) findViewById(R.id.chargeListView);
        priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                priceAdapter.selectOnly(position);
                priceAdapter.notifyDataSetChanged();
                selectedMoney = chargeDetail.getGoldPriceList().get(position).getMoney();
            }
        });
        
        // createFooterView runs before payButton is used below, and this class never assigns
        // payButton, so a subclass must set it by then.
        View footerView = createFooterView();
        // The footer is added before setAdapter, which older ListView versions require.
        priceListView.addFooterView(footerView);
        priceListView.setAdapter(priceAdapter);
        
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPay();
            }
        });
    }
    
    private void startPay(){
    	// 微信支付
    	if(payType == 7){
    		// 如果没安装微信
    		if(!WXManager.getInstance().getApi(this).isWXAppInstalled()){
    			ConfirmDialog confirmDialog = new ConfirmDialog(this);
    			confirmDialog.setCancelable(true);
    			confirmDialog.setTitleText("提示");
    			confirmDialog.setMessage("抱歉，您尚未安装微信。");
    			confirmDialog.setLeftButton("取消", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					
    				}
    			});
    			confirmDialog.show();
    			return;
    		}
    		
    		WXManager.getInstance().registerApp(this);
    	}
        
        // The pay type sent comes from the PaymentInfo, not from payType, and the amount is the
        // selected row's money as text.
        NetRequestBean request = new NetRequestBean();
        request.setUrl(ApiUrls.userChargeUrl);
        request.setBizType(BizType.APPUSERCHARGE);
        // 支付类型
        request.addParameter("paytype", chargeDetail.getPaytype());
        // 支付金额
        request.addParameter("amount", "" + selectedMoney);
        
        // A subclass returning false from validateRequest stops the charge before anything is
        // sent.
        if(!validateRequest(request)){
        	return;
        }
        // This local variable shadows the inherited presenter field, which is passed in so the
        // response comes back to onSuccess.
        NetConnector presenter = new NetConnector(this, this.presenter, request);
        presenter.execute();
    }
    
    @Override
    public void onSuccess(BizType type, Bundle data) {
        NetResponseBean response = (NetResponseBean)data.getSerializable("netResponseBean");
        PayParams cResp = new Gson().fromJson(response.getResponseString(), PayParams.class);
        // Runs before the type check, so a login failure on any response sends the user to log in.
        if(needLogin(cResp)){
        	gotoLogin();
        	return;
        }
        
        if(type == BizType.APPUSERCHARGE && "usercharge".equalsIgnoreCase(cResp.getKey()) ){
            int value = Integer.valueOf(cResp.getValue());
            // 0 means the order was created; -2 to -5 map to specific messages, and any other code
            // gives a generic failure.
            if(value == 0){
            	// 支付url
            	if(payType == 7){
	                PayReq req = new PayReq();
	                
	                req.appId           = cResp.getAppId();
	                req.partnerId       = cResp.getPartnerId();
	                req.prepayId        = cResp.getPrepayId();
	                req.packageValue    = cResp.getPackageName();
	                req.nonceStr        = cResp.getNonceStr();
	                req.timeStamp       = cResp.getTimeStamp();
	                req.sign            = cResp.getSign();

	                // The callback is set before sendReq so the payment result reaches
	                // onWxPayResult. sendReq's return only says whether the jump happened, and it
	                // is just logged.
	                WXManager.getInstance().setPayCallback(this);
	                WXManager.getInstance().registerApp(this);
	                Log.e(TAG,  WXManager.getInstance().getApi(this).sendReq(req)?"jump to weixin success":"jump to weixin fail");
            	}else{
	                Intent intent = new Intent();
	                intent.setClass(this, ChargeWebPage.class);
	                intent.putExtra("url", cResp.getPayurl());
	                intent.putExtra("cookie", cResp.getCookie());
	                // The page's answer comes back to onActivityResult under WEB_REQUEST_CODE.
	                startActivityForResult(intent, WEB_REQUEST_CODE);
            	}
            }else if(value == -2){
                    Global.showToast("金额错误");
            }else if(value == -3){
                    Global.showToast("未选择银行");
            }else if(value == -4){
                    Global.showToast("手机号不正确");
            }else if(value == -5){
                    Global.showToast("手机号不是国内手机号");
            }else{
                    Global.showToast("支付申请失败");
            }
        }
    }
    
    protected boolean validateRequest(NetRequestBean request){
    	return true;
    }
    
    public final int WEB_REQUEST_CODE = 100;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as backing out of the web page, leaves this screen
        // open.
        if(resultCode != RESULT_OK)
            return;
        
        try{
            if(data == null){
                LogUtil.info(TAG+".onActivityResult", "data is null");
                return;
            }
            if(requestCode == WEB_REQUEST_CODE){ // 支付成功或失败
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                String msg = data.getStringExtra("msg");
                
                // This screen's own intent is reused as the result, passing the web page's
                // isSuccess and msg to the caller with RESULT_OK, even when isSuccess is false.
                Intent in = getIntent();
                in.putExtra("isSuccess", isSuccess);
                in.putExtra("msg", msg);
                setResult(RESULT_OK, in);
                finish();
            }
        }catch(Exception e){
            LogUtil.info(TAG+".onActivityResult", Global.getStackTraceText(e));
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first because initViews looks up the title bar and list views.
        setContentView(R.layout.charge);
        this.chargeDetail = (PaymentInfo)getIntent().getSerializableExtra("detail");
        this.pageTitle = getIntent().getStringExtra("name");
        this.payType = getIntent().getIntExtra("type", 0);
        
        // initViews reads the list at the selected index, so a missing or empty list is refused
        // here with a toast before any views are set up.
        if(StringUtil.isEmptyString(this.pageTitle) || this.chargeDetail == null || 
                this.chargeDetail.getGoldPriceList() == null || this.chargeDetail.getGoldPriceList().size() == 0){
            Global.showToast("很抱歉，支付详情获取失败，请稍后再试。");
            finish();
            return;
        }
        
        fromSource = getIntent().getStringExtra("from");
        
        initViews();
    }

	@Override
	public void onWxPayResult(BaseResp response) {
		// The callback and app registration are cleared on every outcome, before the result is
		// examined.
		WXManager.getInstance().setPayCallback(null);
		WXManager.getInstance().unregisterApp();
		if(response != null && response.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			// Only a successful pay response closes the screen with RESULT_OK; errors and cancels
			// leave it open for another try.
			if(response.errCode == BaseResp.ErrCode.ERR_OK){
				setResult(RESULT_OK, getIntent());
				finish();
			}
		}
	}
    
}
