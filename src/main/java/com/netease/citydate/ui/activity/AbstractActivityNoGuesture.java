package com.netease.citydate.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.e;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.biz.BizType;
import com.netease.citydate.biz.bean.BaseRequest;
import com.netease.citydate.biz.util.RequestUtils;
import com.netease.citydate.config.store.ConfigStore;
import com.netease.citydate.handler.ActivityResultHandler;
import com.netease.citydate.message.MessageManager;
import com.netease.citydate.net.http.NetError;
import com.netease.citydate.ui.helper.DensityUtils;
import com.netease.citydate.ui.helper.request.HomePageListener;
import com.netease.citydate.ui.helper.request.RequestHelper;
import com.netease.citydate.ui.view.HomeViewHelper;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

/**
 * Activity基类
 */
public class AbstractActivityNoGuesture extends e implements HomePageListener{
    
    protected TextView titleView;
    protected Button leftButton;
    protected Button rightButton;

    /**
     * These fields are filled by AbstractActivity.dispatchTouchEvent; nothing in this class sets
     * them.
     */
    protected MotionEvent downEvent;
    public float downX, downY;
    public long downTime;
    protected MotionEvent upEvent;
    public float upX, upY;
    public long upTime;
    
    @Override
	public void onResponse(BizType type,Bundle data) { }
    
    @Override
    public void onError(NetError error,BizType type,Bundle data) {
    	HomeViewHelper.hide();
    }
    
    public RequestHelper presenter = new RequestHelper(this);

    /**
     * 页面标题
     * @param titleText
     */
    protected void setTitleText(String titleText) {
        // initTitleBar runs on every call. It looks the views up again, re-attaches the click
        // listeners and hides the right button. setRightButton depends on this and makes the
        // button visible afterwards. The layout with the titlebar ids must already be set, or
        // findViewById returns null.
        initTitleBar();
        titleView.setText(titleText);
    }

    protected void setRightButton(String titleText, String nextText) {
        setTitleText(titleText);
        // Non-empty text gives a text button with 10 dp side padding. Empty text falls back to the
        // icon background.
        if(!StringUtil.isEmptyString(nextText)){
        	rightButton.setText(nextText);
        	int paddingSize = DensityUtils.dpToPx(10);
        	rightButton.setPadding(paddingSize, 0, paddingSize, 0);
        	rightButton.setBackgroundResource(R.drawable.titlebar_next_text_xml);
        }else{
        	rightButton.setBackgroundResource(R.drawable.titlebar_next);
        }
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestStart(BizType bizType, Bundle data) { }
    
    @Override
    public void onRequestFinish(BizType bizType, Bundle data) { }
    
    protected boolean needLogin(BaseRequest request){
    	return RequestUtils.isLoginRequired(request);
    }
    
    public Button getRightButton() {
        return rightButton;
    }
    
    /**
     * 初始化标题栏
     */
    protected void initTitleBar() {
        
        titleView = (TextView) this.findViewById(R.id.titlebarTitleTv);
        leftButton = (Button)this.findViewById(R.id.titlebarLeftBtn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        
        rightButton = (Button)this.findViewById(R.id.titlebarRightBtn);
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }
    
    /**
     * 监听硬件返回事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of BACK is consumed, and it exits with the slide animation. The default
        // back handling on key-up never runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            exitWithAnimation();
            return true;
        }else{
        	return super.dispatchKeyEvent(event);
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	return super.dispatchTouchEvent(event);
    }

    private boolean firstFocusPending = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag makes onFirstFocus run once per instance, the first time the window gains
        // focus.
        if (firstFocusPending && hasFocus) {
            firstFocusPending = false;
            onFirstFocus();
        }
    }
    
    protected void onFirstFocus(){ }
    
    /**
     * 点击页面左边按钮回调
     */
    protected void onLeftClick() {
        exitWithAnimation();
    }

    /**
     * 点击页面右边按钮回调
     */
    protected void onRightClick() { }

    /**
     * @description 结束activity
     */
    protected void exitWithAnimation() {
        this.finish();
        // This must follow finish() so the slide-out replaces the default closing transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private Boolean privacyAgreed = false;
    
    public ActivityResultHandler getResultHandler(){
    	// The handler is created on first request. onActivityResult forwards only when a handler
    	// exists.
    	if(resultHandler == null){
    		resultHandler = new ActivityResultHandler();
    	}
        return resultHandler;
    }

    private ActivityResultHandler resultHandler;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultHandler != null){
    		resultHandler.onActivityResult(this, requestCode, resultCode, data);
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The shared application context is set only if no activity has set it yet.
    	if(Global.context == null){
    		Global.context = this.getApplicationContext();
    	}
    	
    	// The flag is read once here. onStart, onResume and onPause use this copy, so later
    	// changes to the stored value are not seen by this instance.
    	privacyAgreed = ConfigStore.getBoolean("APP_PRIVACY_AGREE");
    	if(privacyAgreed) {
	    	// 初始化 mobidroid
	    	com.netease.mobidroid.h.a(this, "YOUR_APP_KEY", Global.getVersionName(), Global.getChannel());
	    	// This extra call runs only for Home.
	    	if(this instanceof Home){
	    		com.netease.mobidroid.h.b().a();
	    	}
    	}
    }
    
    protected void gotoLogin() {
    	RequestUtils.startLogin(this);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	View contentView = this.getWindow().getDecorView();
        // Drawables of the whole decor tree are dropped after super.onDestroy.
        releaseViewBackgrounds(contentView);
        System.gc();
    }


	@Override
	protected void onPause() {
		super.onPause();
		if(privacyAgreed) {
			com.netease.mobidroid.h.b().f();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		if(privacyAgreed) {
			com.netease.mobidroid.h.b().e();
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
    	if(privacyAgreed) {
    		MessageManager.onStart(this);
    	}
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


    /**
     * 释放加载图片的背景
     * @param view
     */
    private void releaseViewBackgrounds(final View view){
        if(view != null){
            try{
                // A view that is not a ViewGroup fails the cast and skips to releasing itself.
                // Children are released before their parent.
                ViewGroup vg = (ViewGroup) view;
                int count = vg.getChildCount();
                for(int i=0;i<count;i++){
                    View child = vg.getChildAt(i);
                    this.releaseViewBackgrounds(child);
                }
            }catch(Exception e){
            }
            this.releaseBackground(view);
        }
    }

    /**
     * 释放背景图
     * @param view 要释放的view
     */
    private void releaseBackground(View view){
        try {
        	view.setBackgroundDrawable(null);
        } catch (Exception e) {
        }
        // This is a separate try so a failed ImageView cast does not undo the background clear
        // above.
        try {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        } catch (Exception e) {
        }
    }
    
    protected void showExitDialog() {
    	ConfirmDialog dialog = new ConfirmDialog(this);
    	dialog.setCancelable(true);
    	dialog.setMessageText("退出程序？");
    	dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
				// Confirm sends the user to the home screen instead of finishing, so the task
				// stays in the background.
				Intent idleIntent = new Intent(Intent.ACTION_MAIN);  
				idleIntent.addCategory(Intent.CATEGORY_HOME);  
				startActivity(idleIntent);
    		}
    	});
    	dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			setTitle("");
    		}
    	});
    	dialog.show();
    }


}
