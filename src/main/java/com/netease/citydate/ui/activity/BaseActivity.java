/*
 * Base activity that other screens extend. It ties lifecycle events to the HandlerThreads
 * instance: init in onCreate, pause and resume, and a session start only when the activity is a
 * Home. It also keeps the push service running on every start and strips drawables from the whole
 * view tree on destroy. A TaskHandler built in the constructor with this activity as its
 * TaskCallback hands task outcomes back to onSuccess, onResult, onError and onCancel, which
 * subclasses override. The title bar helpers look up fixed view ids, so they must run after
 * setContentView. The Back key and the left title button both end in finishWithAnimation unless a
 * subclass overrides goBack or the click hooks.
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
import com.netease.citydate.activityresult.ActivityResultDispatcher;
import com.netease.citydate.login.BizType;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.message.PushManager;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.util.DisplayUtil;
import com.netease.citydate.ui.util.task.TaskCallback;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.DialogHolder;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

public class BaseActivity extends FragmentActivity implements TaskCallback {

    /**
     * Created in the constructor, so it exists before onCreate; handing it to a task routes that
     * task's outcome back to this activity's TaskCallback methods.
     */
    public TaskHandler apiCallbackHandler;
    protected TextView titleText;
    protected Button leftButton;
    protected Button rightButton;
    /**
     * Copies of the latest down and up touch events, with their raw screen coordinates and times;
     * SwipeBackActivity fills them, and its tap listener reuses downX and downY.
     */
    protected MotionEvent upEvent;
    protected MotionEvent downEvent;
    public float downX;
    public float downY;
    public float upX;
    public float upY;
    public long downTime;
    public long upTime;
    /**
     * Cleared on the first gain of window focus, so onFirstFocus runs only once per instance.
     */
    private boolean firstFocus = true;

    /**
     * Created lazily by getActivityResultHelper; while it is null, onActivityResult forwards
     * nothing.
     */
    private ActivityResultDispatcher activityResultHelper;

    public BaseActivity() {
        super();
        apiCallbackHandler = new TaskHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Global.context is set only when still null, so the first activity created fills it and
        // later ones leave it as it is.
        if (Global.context == null) {
            Global.context = getApplicationContext();
        }
        HandlerThreads.init(this, "", Global.getAppVersion(), Global.getChannel());
        // Only the Home screen starts a session; other activities only report pause and resume.
        if (this instanceof Home) {
            HandlerThreads.getInstance().startSession();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Walks the decor view after super.onDestroy and drops drawables, so views of a finished
        // activity no longer hold their images.
        recycleViews(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HandlerThreads.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HandlerThreads.getInstance().onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PushManager.keepServiceRunning(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Depth-first walk: the cast to ViewGroup throws for leaf views and the empty catch absorbs
     * it, so leaves skip the child loop; every view, group or leaf, is released after its
     * children.
     */
    private void recycleViews(View v) {
        if (null != v) {
            try {
                ViewGroup viewGroup = (ViewGroup) v;
                int cnt = viewGroup.getChildCount();

                for (int i = 0; i < cnt; i++) {
                    View child = viewGroup.getChildAt(i);
                    recycleViews(child);
                }
            } catch (final Exception e) {
                ;
            }
            releaseView(v);
        }
    }

    private void releaseView(View v) {
        try {
            v.setBackgroundDrawable(null);
        } catch (Exception e) {
            ;
        }

        // The same cast trick applies here: for views that are not ImageView the cast throws and
        // is ignored, so only image views lose their image drawable.
        try {
            ImageView imageView = (ImageView) v;
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        } catch (Exception e) {
            ;
        }
    }

    @Override
    public void onSuccess(BizType bizType, Bundle data) {
        // nothing
    }

    @Override
    public void onResult(ReturnType rt, BizType bt, Bundle data) {
        // Every result closes the shared progress dialog, so a subclass that overrides onResult
        // should call super or dismiss the dialog itself.
        DialogHolder.dismiss();
    }

    protected void showTitle(String name) {
        initTitleBar();
        titleText.setText(name);
    }

    protected void setTitleWithRightButton(String title, String buttonText) {
        // showTitle re-runs initTitleBar, which hides the right button, so the button is
        // configured and made visible only afterwards.
        showTitle(title);
        // With text, the button gets equal left and right padding, no vertical padding and a text
        // background; without text, only the icon background is set.
        if (!StringUtil.isEmptyString(buttonText)) {
            rightButton.setText(buttonText);
            int padding = DisplayUtil.dip2px(10);
            rightButton.setPadding(padding, 0, padding, 0);
            rightButton.setBackgroundResource(R.drawable.titlebar_next_text_xml);
        } else {
            rightButton.setBackgroundResource(R.drawable.titlebar_next);

        }
        rightButton.setVisibility(View.VISIBLE);
    }

    protected boolean handleErrorResult(ApiResult result) {
        // True when LoginManager judges the result a login failure; callers then use
        // redirectToLogin.
        return LoginManager.isLoginFailed(result);
    }

    @Override
    public void onError(BizType bt, Bundle data) {
    }

    @Override
    public void onCancel(BizType bt, Bundle data) {
    }

    public ActivityResultDispatcher getActivityResultHelper() {
        if (activityResultHelper == null) {
            activityResultHelper = new ActivityResultDispatcher();
        }
        return activityResultHelper;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of Back is consumed and turned into goBack; the key-down still goes to
        // the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                goBack();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultHelper != null) {
            activityResultHelper.dispatchActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Checking hasFocus keeps a focus-loss event from using up the one-time call.
        if (firstFocus && hasFocus) {
            firstFocus = false;
            onFirstFocus();
        }
    }

    protected void onFirstFocus() {
        // nothing
    }

    public Button getRightButton() {
        return rightButton;
    }

    /**
     * The content view must contain all three title bar ids; otherwise findViewById returns null
     * and the setOnClickListener calls throw NullPointerException.
     */
    protected void initTitleBar() {
        titleText = (TextView) findViewById(R.id.titlebarTitleTv);
        leftButton = (Button) findViewById(R.id.titlebarLeftBtn);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLeftButtonClick();
            }
        });
        rightButton = (Button) findViewById(R.id.titlebarRightBtn);
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRightButtonClick();
            }
        });
    }

    protected void onLeftButtonClick() {
        finishWithAnimation();
    }

    protected void onRightButtonClick() {

    }

    protected void finishWithAnimation() {
        finish();
        // Called right after finish, so the closing transition slides this screen out to the
        // right.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    protected void goBack() {
        finishWithAnimation();
    }

    protected void redirectToLogin() {
        LoginManager.forceRelogin(this);
    }

    /**
     * The right button starts ACTION_MAIN with CATEGORY_HOME, sending the user to the launcher
     * home screen and leaving this task in the background; the left button only resets the window
     * title.
     */
    protected void showExitDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage("");
        dialog.setRightButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
        });

        dialog.setLeftButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setTitle("");
            }
        });
        dialog.show();
    }
}
