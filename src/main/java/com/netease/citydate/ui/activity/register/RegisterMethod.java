/*
 * Lets the user pick a way to register or log in. Two buttons open the account and mobile
 * registration screens, and two buttons start a QQ or Weibo login through a LoginManager built on
 * each tap. A result with request code 1 stores name and password in fields, may save a token, and
 * auto-logs in. A later APPLOGINUSR success passes those same fields to loginLegacy. Touch
 * listeners mirror each channel button's press state onto its image.
 */
package com.netease.citydate.ui.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.netease.citydate.R;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.account.login.ShareChannel;
import com.netease.citydate.login.BizType;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.register.mobile.RegisterMobile;
import com.netease.citydate.ui.activity.register.urs.RegisterURS;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.ui.activity.BaseActivity;

/**
 * 注册方式选择类
 */
public class RegisterMethod extends BaseActivity {

    private String name;
    private String password;
    private Button registerUrsButton;
    private Button registerMobileButton;
    ImageView qqLoginImage;
    Button qqLoginButton;
    ImageView weiboLoginImage;
    Button weiboLoginButton;

    /**
     * Assigned only by ChannelLoginClickListener on a QQ or Weibo tap; onSuccess and
     * onActivityResult call it, so they rely on such a tap having set it first.
     */
    LoginManager loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // Must follow setContentView, because every findViewById in initViews looks up views in
        // the register layout.
        initViews();
    }

    private void initViews() {
        showTitle(getString(R.string.register_type));

        registerUrsButton = (Button) findViewById(R.id.registerUrsBtn);
        registerUrsButton.setOnClickListener(new UrsClickListener(this));

        registerMobileButton = (Button) findViewById(R.id.registerMobileBtn);
        registerMobileButton.setOnClickListener(new MobileClickListener(this));

        // The image fields are assigned before the touch listeners are built, because
        // QqLoginTouchListener and WeiboLoginTouchListener read them in their constructors;
        // swapping the order would hand those listeners a null image.
        qqLoginImage = (ImageView) findViewById(R.id.qqLoginIv);
        qqLoginButton = (Button) this.findViewById(R.id.qqLoginBtn);
        qqLoginButton.setOnClickListener(new QqLoginClickListener(this));
        qqLoginButton.setOnTouchListener(new QqLoginTouchListener(this));

        weiboLoginImage = (ImageView) findViewById(R.id.weiboLoginIv);
        weiboLoginButton = (Button) this.findViewById(R.id.weiboLoginBtn);
        weiboLoginButton.setOnClickListener(new WeiboLoginClickListener(this));
        weiboLoginButton.setOnTouchListener(new WeiboLoginTouchListener(this));

        // Only screens narrower than 720 pixels swap in the margin_space_42 drawable on the spacer
        // images l and r; at 720 or wider the layout's own backgrounds stay.
        int screenWidth = Global.getScreenWidth();
        if (screenWidth < 720) {
            ImageView l = (ImageView) findViewById(R.id.l);
            l.setBackgroundResource(R.drawable.margin_space_42);
            ImageView r = (ImageView) findViewById(R.id.r);
            r.setBackgroundResource(R.drawable.margin_space_42);
        }
    }

    @Override
    public void onSuccess(BizType requestType, Bundle data) {
        NetResponseBean netResponseBean = (NetResponseBean) data
                .getSerializable("netResponseBean");
        // Only APPLOGINUSR is acted on; any other request type is ignored. name and password are
        // whatever the last result with code 1 stored, so they are null if no such result arrived.
        if (requestType == BizType.APPLOGINUSR) {
            loginPresenter.loginLegacy(name, password, netResponseBean.getResponseString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped silently; an OK result with null data is only
        // logged.
        if (resultCode == RESULT_OK) {
            try {
                if (data == null) {
                    LogUtil.logCaughtException("RegisterMethod.onActivityResult", "data is null");
                } else if (requestCode == 1) {
                    // Kept in fields so onSuccess can reuse them later.
                    name = data.getStringExtra("name");
                    password = data.getStringExtra("password");
                    String token = data.getStringExtra("token");
                    String username = data.getStringExtra("username");
                    // The token and username are saved only when the token is non-empty, but
                    // autoLogin runs in both cases.
                    if (!StringUtil.isEmptyString(token)) {
                        PreferenceData.saveRawString("URS_TOKEN", token);
                        PreferenceData.saveRawString("URS_ACCOUNT", username);
                    }
                    loginPresenter.autoLogin(username, password);
                }
            } catch (Exception e) {
                // Any exception in reading the result or logging in is logged with its stack trace
                // and swallowed.
                LogUtil.logCaughtException("RegisterMethod.onActivityResult", Global.getStackTraceText(e));
            }
        }

    }

    /** Opens a screen on a tap. */
    static class StartScreenClickListener implements View.OnClickListener {
        private final RegisterMethod activity;
        private final Class<?> screen;

        StartScreenClickListener(RegisterMethod activity, Class<?> screen) {
            this.activity = activity;
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            // Starts the target screen with a bare Intent, carrying no extras and expecting no
            // result.
            activity.startActivity(new Intent(activity, screen));
        }
    }

    static class UrsClickListener extends StartScreenClickListener {
        UrsClickListener(RegisterMethod activity) {
            super(activity, RegisterURS.class);
        }
    }

    static class MobileClickListener extends StartScreenClickListener {
        MobileClickListener(RegisterMethod activity) {
            super(activity, RegisterMobile.class);
        }
    }

    /** Logs in through a third-party channel on a tap. */
    static class ChannelLoginClickListener implements View.OnClickListener {
        private final RegisterMethod activity;
        private final ShareChannel channel;

        ChannelLoginClickListener(RegisterMethod activity, ShareChannel channel) {
            this.activity = activity;
            this.channel = channel;
        }

        @Override
        public void onClick(View v) {
            // Each tap builds a new LoginManager, replacing the previous one, so later callbacks
            // go through the latest tap's channel.
            activity.loginPresenter = new LoginManager(activity, channel, activity.apiCallbackHandler);
            activity.loginPresenter.loginByType();
        }
    }

    static class QqLoginClickListener extends ChannelLoginClickListener {
        QqLoginClickListener(RegisterMethod activity) {
            super(activity, ShareChannel.QQ);
        }
    }

    static class WeiboLoginClickListener extends ChannelLoginClickListener {
        WeiboLoginClickListener(RegisterMethod activity) {
            super(activity, ShareChannel.Weibo);
        }
    }

    /** Shows a button's image pressed while the button is held. */
    static class PressedImageTouchListener implements View.OnTouchListener {
        private final ImageView image;

        PressedImageTouchListener(ImageView image) {
            this.image = image;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN presses the image and ACTION_MOVE leaves it as it is. Any other action,
            // such as UP or CANCEL, releases it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                image.setPressed(true);
            } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                image.setPressed(false);
            }
            // Returning false leaves the event unconsumed, so the button still gets its normal
            // press and click handling.
            return false;
        }
    }

    static class QqLoginTouchListener extends PressedImageTouchListener {
        QqLoginTouchListener(RegisterMethod activity) {
            // Reads the field once at construction, so qqLoginImage must already be set; a later
            // reassignment would not reach this listener.
            super(activity.qqLoginImage);
        }
    }

    static class WeiboLoginTouchListener extends PressedImageTouchListener {
        WeiboLoginTouchListener(RegisterMethod activity) {
            // Same as the QQ listener: weiboLoginImage must already be assigned when this is
            // built.
            super(activity.weiboLoginImage);
        }
    }
}
