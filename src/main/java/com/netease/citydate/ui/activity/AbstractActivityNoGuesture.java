/*
 * Base activity that sets up a shared title bar, back-key handling, analytics and push lifecycle
 * calls, activity-result dispatch and teardown. Screens call setTitleText or setRightButton after
 * setting their layout; this finds the title bar views and routes its buttons to onLeftClick and
 * onRightClick. Network tasks report back through the TaskCallback methods via presenter, and the
 * default onError only closes the shared dialog. The privacy flag read in onCreate decides whether
 * analytics and the push service are touched in later lifecycle methods. On destroy, every view in
 * the window has its drawables dropped.
 */
package com.netease.citydate.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.analytics.HandlerThreads;
import com.netease.citydate.R;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.activityresult.ActivityResultDispatcher;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.message.PushManager;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.util.DisplayUtil;
import com.netease.citydate.ui.util.task.TaskCallback;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.DialogHolder;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

/**
 * Activity基类
 */
public class AbstractActivityNoGuesture extends FragmentActivity implements TaskCallback{
    
    /**
     * These stay null until initTitleBar runs, and the layout must contain the title bar ids or
     * the lookups fail.
     */
    protected TextView titleView;
    protected Button leftButton;
    protected Button rightButton;

    /**
     * Raw coordinates, times and copied events of the last press and release, written by the
     * gesture code in AbstractActivity.
     */
    protected MotionEvent downEvent;
    public float downX, downY;
    public long downTime;
    protected MotionEvent upEvent;
    public float upX, upY;
    public long upTime;
    
    @Override
	public void onSuccess(BizType type,Bundle data) { }
    
    @Override
    public void onError(BizType type,Bundle data) {
    	DialogHolder.dismiss();
    }
    
    /**
     * Created with this activity as its callback, so task results come back to onSuccess, onError,
     * onCancel and onResult.
     */
    public TaskHandler presenter = new TaskHandler(this);

    /**
     * 页面标题
     * @param titleText
     */
    protected void setTitleText(String titleText) {
        initTitleBar();
        titleView.setText(titleText);
    }

    /**
     * Goes through setTitleText, which re-runs initTitleBar and hides the right button, so the
     * button is made visible only at the end. Calling setTitleText afterwards hides it again. An
     * empty nextText keeps the icon background instead of text with padding.
     */
    protected void setRightButton(String titleText, String nextText) {
        setTitleText(titleText);
        if(!StringUtil.isEmptyString(nextText)){
        	rightButton.setText(nextText);
        	int paddingSize = DisplayUtil.dip2px(10);
        	rightButton.setPadding(paddingSize, 0, paddingSize, 0);
        	rightButton.setBackgroundResource(R.drawable.titlebar_next_text_xml);
        }else{
        	rightButton.setBackgroundResource(R.drawable.titlebar_next);
        }
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel(BizType bizType, Bundle data) { }
    
    @Override
    public void onResult(ReturnType returnType, BizType bizType, Bundle data) { }
    
    protected boolean needLogin(ApiResult request){
    	return LoginManager.isLoginFailed(request);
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
        // Only the release of Back is consumed and turned into the animated exit; the press and
        // all other keys go to the default dispatch.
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
        // The transition is set right after finish so it replaces the default closing animation.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Read once per onCreate; if the preference changes later, this instance keeps the old value.
     */
    private Boolean privacyAgreed = false;
    
    public ActivityResultDispatcher getResultHandler(){
    	// Created lazily, so onActivityResult forwards results only once some caller has requested
    	// the dispatcher.
    	if(resultHandler == null){
    		resultHandler = new ActivityResultDispatcher();
    	}
        return resultHandler;
    }

    private ActivityResultDispatcher resultHandler;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultHandler != null){
    		resultHandler.dispatchActivityResult(this, requestCode, resultCode, data);
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The first activity created stores the application context for global helpers; later
    	// activities leave it as it is.
    	if(Global.context == null){
    		Global.context = this.getApplicationContext();
    	}
    	
    	privacyAgreed = PreferenceData.getBoolean("APP_PRIVACY_AGREE");
    	if(privacyAgreed) {
	    	// 初始化 mobidroid
	    	HandlerThreads.init(this, "YOUR_APP_KEY", Global.getVersionName(), Global.getChannel());
	    	// Only the Home screen starts an analytics session, while every screen reports pause
	    	// and resume.
	    	if((Object) this instanceof Home){
	    		HandlerThreads.getInstance().startSession();
	    	}
    	}
    }
    
    protected void gotoLogin() {
    	LoginManager.forceRelogin(this);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	View contentView = this.getWindow().getDecorView();
        releaseViewBackgrounds(contentView);
        // The collection request comes after the drawables are released, so what they held can be
        // reclaimed.
        System.gc();
    }


	@Override
	protected void onPause() {
		super.onPause();
		// The analytics instance is used only when the flag is set, matching the init done in
		// onCreate.
		if(privacyAgreed) {
			HandlerThreads.getInstance().onPause();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		if(privacyAgreed) {
			HandlerThreads.getInstance().onResume();
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
    	if(privacyAgreed) {
    		PushManager.keepServiceRunning(this);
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
                // Leaf views fail this cast and throw ClassCastException, which is caught so the
                // view itself is still cleared below. Children are cleared before their parent.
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
        	// Every view loses its background here, whatever its type.
        	view.setBackgroundDrawable(null);
        } catch (Exception e) {
        }
        try {
            // For views that are not an ImageView the cast throws and is ignored, so only the
            // background from the first block is removed.
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        } catch (Exception e) {
        }
    }
    
    protected void showExitDialog() {
    	ConfirmDialog dialog = new ConfirmDialog(this);
    	dialog.setCancelable(true);
    	dialog.setMessage("退出程序？");
    	dialog.setRightButton("确认", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
				// Confirming opens the home screen instead of finishing, so the app and this
				// activity stay alive in the background.
				Intent idleIntent = new Intent(Intent.ACTION_MAIN);  
				idleIntent.addCategory(Intent.CATEGORY_HOME);  
				startActivity(idleIntent);
    		}
    	});
    	dialog.setLeftButton("取消", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			setTitle("");
    		}
    	});
    	dialog.show();
    }


}
