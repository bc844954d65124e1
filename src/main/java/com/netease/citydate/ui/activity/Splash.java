/*
 * Runs app startup. On first use it shows a consent dialog that cannot be dismissed; for each new
 * app version it shows a three-image help gallery after a two-second delay; otherwise it goes
 * straight into the app. enterApp starts the background services, then either logs in
 * automatically with stored credentials or opens Login. Login results come back through onSuccess
 * and onError. The appEntering flag blocks a second entry, and the timer task hands work to a
 * main-thread Handler because the timer thread cannot touch views.
 */
package com.netease.citydate.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.LocationTask;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.message.PushManager;
import com.netease.citydate.http.NetworkTypeUtil;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.NetworkState;
import com.netease.citydate.service.CityDataService;
import com.netease.citydate.database.DatabaseInitializer;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.ui.activity.login.Login;
import com.netease.citydate.ui.activity.web.WebPage;
import com.netease.citydate.ui.adapter.ImageGalleryAdapter;
import com.netease.citydate.ui.view.StartGallery;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.util.CrashReportHelper;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Splash extends SwipeBackActivity {

    private StartGallery startGallery;
    /**
     * Runs splashTask once for the help delay and is cancelled in onDestroy; a java.util.Timer
     * cannot schedule the same TimerTask twice.
     */
    private final Timer timer = new Timer();
    private TimerTask splashTask;
    private RelativeLayout splashLayout;
    /**
     * Read from preferences in onCreate; initLayout uses it to choose between the consent dialog
     * and checkFirstLaunch.
     */
    private boolean privacyAgreed = false;
    /**
     * Set by enterApp so that repeated taps or callbacks enter only once; handleLoginError clears
     * it so a later attempt can proceed.
     */
    private boolean appEntering = false;

    /**
     * Created on the UI thread during construction, so handleMessage runs on the main thread even
     * though the message is sent from the Timer thread; msg.what is not checked.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            final Integer[] imageIds = new Integer[]{R.drawable.starapp01, R.drawable.starapp02, R.drawable.starapp03};
            final ImageGalleryAdapter adapter = new ImageGalleryAdapter(Splash.this, imageIds);
            startGallery = (StartGallery) findViewById(R.id.startGallery);
            startGallery.setVisibility(View.VISIBLE);
            startGallery.setVerticalFadingEdgeEnabled(false);
            startGallery.setHorizontalFadingEdgeEnabled(false);
            startGallery.setAdapter(adapter);
            startGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // With three images, tapping position 2 enters the app, while tapping 0 or 1
                    // simulates a right D-pad press to move to the next image.
                    if (position == adapter.getCount() - 1) {
                        finishSplash();
                    } else {
                        startGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    }
                }
            });
            // Stores true under the current app version string, so checkFirstLaunch skips the
            // gallery until that string changes; re-enabling clicks lets a tap on the splash skip
            // the help.
            PreferenceData.putBoolean(Global.getAppVersion(), true);
            splashLayout.setClickable(true);
            super.handleMessage(msg);
        }
    };


    /**
     * When onResume finds this true, it clears it and starts the app.
     */
    boolean pendingStart = false;
    private String userName;
    private String password;
    private LoginManager loginSession;

    public void finishSplash() {
        startApp(true);

    }

    /**
     * Clears appEntering so enterApp can run again; with no connection the activity stays on the
     * splash instead of going to the login screen.
     */
    public void handleLoginError() {
        appEntering = false;
        if (NetworkState.NoConnect != NetworkTypeUtil.getNetworkType()) {
            redirectToLogin();
            finish();
        }
    }

    /**
     * The response is read from the "netResponseBean" extra. APPLOGINUSR passes the body to
     * loginLegacy and treats a false result like an error. URS_initMobApp stores the register keys
     * and then opens Login.
     */
    @Override
    public void onSuccess(BizType business, Bundle data) {
        NetResponseBean resp = (NetResponseBean) data.getSerializable("netResponseBean");
        if (business == BizType.APPLOGINUSR) {
            if (!loginSession.loginLegacy(userName, password, resp.getResponseString())) {
                handleLoginError();
            }
            Log.i(getClass().getName(), "启动日志：同城约会登录接口调用完毕，进行处理");
        } else if (business == BizType.URS_initMobApp) {
            loginSession.saveRegisterKeys(resp.getResponseString());
            Intent intent = new Intent();
            intent.setClass(Splash.this, Login.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onError(BizType bizType, Bundle data) {
        handleLoginError();
    }

    /**
     * Clickable span that opens WebPage with a URL chosen by linkType; linkPrivacyText uses 0, 1
     * and 2 for its three bracketed titles, and any value other than 0 or 1 gets the third URL.
     */
    public static class LinkSpan extends ClickableSpan {
        private int linkType;
        private Context context;

        public LinkSpan(int type, Context context) {
            this.linkType = type;
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            String url = "";
            if (linkType == 0) {
                url = "https://dating.example/mobile/regterms.do";
            } else if (linkType == 1) {
                url = "https://dating.example/activities/privacypolicy.do";
            } else {
                url = "http://dating.example/special/sdklist.html";
            }
            Intent it = new Intent();
            it.setClass(context, WebPage.class);
            it.putExtra("url", url);
            context.startActivity(it);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps ClickableSpan's link colouring but turns off the underline.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Finds the three bracketed titles with indexOf on the current text and covers each, for
     * exactly its length, with a LinkSpan and a blue colour span. All three titles must be
     * present: a missing one gives index -1, and setSpan throws on the negative start.
     */
    private void linkPrivacyText(TextView privateContentView) {
        String contentString = privateContentView.getText().toString();
        int pos1 = contentString.indexOf("《服务条款》");
        SpannableStringBuilder builder = new SpannableStringBuilder(privateContentView.getText());
        builder.setSpan(new LinkSpan(0, this), pos1, pos1 + "《服务条款》".length(), 0);

        int pos2 = contentString.indexOf("《隐私政策》");
        int pos3 = contentString.indexOf("《第三方SDK目录》");
        builder.setSpan(new LinkSpan(2, this), pos3, pos3 + "《第三方SDK目录》".length(), 0);
        builder.setSpan(new LinkSpan(1, this), pos2, pos2 + "《隐私政策》".length(), 0);
        builder.setSpan(new ForegroundColorSpan(0xFF3AB3FA), pos1, pos1 + "《服务条款》".length(), 0);
        builder.setSpan(new ForegroundColorSpan(0xFF3AB3FA), pos2, pos2 + "《隐私政策》".length(), 0);
        builder.setSpan(new ForegroundColorSpan(0xFF3AB3FA), pos3, pos3 + "《第三方SDK目录》".length(), 0);
        privateContentView.setText(builder);
        // Without LinkMovementMethod, taps on the text never reach the ClickableSpan onClick.
        privateContentView.setMovementMethod(LinkMovementMethod.getInstance());
        privateContentView.setTextColor(0xFF828282);
    }

    private void startApp(boolean finishCurrent) {
        enterApp();
    }

    /**
     * Starts CityDataService, initialises the database, runs a LocationTask and sets up push;
     * onDestroy removes this activity's push event handler again.
     */
    private void initServices() {
        startDataService();
        Log.i(getClass().getName(), "启动日志：启动CityDataService");
        DatabaseInitializer.initialize();
        Log.i(getClass().getName(), "启动日志：数据库初始化");
        new LocationTask().execute("");
        Log.i(getClass().getName(), "启动日志：地理位置初始化");
        PushManager.init(this);
        PushManager.startService(this);
        PushManager.registerBroadcast(this);
        Log.i(getClass().getName(), "启动日志：消息推送平台初始化");
        Log.i(getClass().getName(), "启动日志：统计平台初始化");
    }

    private void startDataService() {
        startService(new Intent(this, CityDataService.class));
    }

    private void initLayout() {
        splashLayout = (RelativeLayout) findViewById(R.id.splashLL);
        splashLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startApp(true);
            }
        });

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf");
        TextView totalcountTv = (TextView) findViewById(R.id.totalcountTv);
        totalcountTv.setTypeface(tf);
        Log.i(getClass().getName(), "启动日志：logo处理");

        TextView copyrightTv = (TextView) findViewById(R.id.copyrightTv);
        copyrightTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Roman.otf"));
        copyrightTv.setText(getString(R.string.copyright, Calendar.getInstance().get(Calendar.YEAR)));

        if (!privacyAgreed) {
            showPrivacyDialog();
        } else {
            checkFirstLaunch();
        }
    }

    /**
     * The dialog ignores back presses and outside touches. Agree stores APP_PRIVACY_AGREE and
     * continues to checkFirstLaunch; disagree finishes the activity and ends the process.
     */
    private void showPrivacyDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(Splash.this);
        View prvView = LayoutInflater.from(this).inflate(R.layout.private_policy_dialog, null);
        String privateContentString = getString(R.string.private_content);
        TextView privateContentView = (TextView) prvView.findViewById(R.id.private_content_tv);
        privateContentView.setText(privateContentString);
        linkPrivacyText(privateContentView);
        Button button_bottom1 = (Button) prvView.findViewById(R.id.agree_do);
        TextView button_bottom2 = (TextView) prvView.findViewById(R.id.disagree_exit_tv);
        button_bottom1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                PreferenceData.putBoolean("APP_PRIVACY_AGREE", true);
                checkFirstLaunch();
            }
        });
        button_bottom2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                finish();
                System.exit(0);
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(prvView);
        dialog.show();
    }

    /**
     * If the current version key is not yet true, clicks are disabled and the gallery is scheduled
     * 2000 ms later; otherwise the app starts at once.
     */
    private void checkFirstLaunch() {
        if (!PreferenceData.getBoolean(Global.getAppVersion())) {
            splashLayout.setClickable(false);
            timer.schedule(splashTask, 2000);
            Log.i(getClass().getName(), "启动日志：第一次启动，显示帮助页面");
        } else {
            startApp(true);
        }
    }

    private void enterApp() {
        if (appEntering) {
            return;
        }
        appEntering = true;
        initServices();  //初始化后台服务
        userName = PreferenceKeys.getRegisterAccountInput();
        password = PreferenceKeys.getRegisterPassword();

        // Auto-login needs both the stored account and the password to be non-empty; if either is
        // missing, the user is sent to Login.
        boolean autoLogin = !StringUtil.isEmptyString(userName) && !StringUtil.isEmptyString(password);
        if (autoLogin) {
            loginSession = new LoginManager(this, apiCallbackHandler);
            loginSession.login();
            Log.i(getClass().getName(), "启动日志：已经登录，进行自动登录");
            CrashReportHelper.setUserParams();
        } else {
            Intent intent = new Intent();
            intent.setClass(Splash.this, Login.class);
            startActivity(intent);
            Log.i(getClass().getName(), "启动日志：没有登录，跳转到登录页面");
            finish();
        }
        // The crash handler is installed on both paths, after login starts or after Login is
        // opened.
        CrashReportHelper.initCrashHandler(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only the key-up of Back is consumed to show the exit dialog; the key-down still passes
        // to super.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            showExitDialog();
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    protected void finishWithAnimation() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When an existing task is brought to the front, this new instance finishes at once
        // instead of running startup again.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        Log.i(getClass().getName(), "启动日志：Splash页启动");
        splashTask = new TimerTask() {
            @Override
            public void run() {
                final Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
        // Runs once per install, guarded by the INIT flag. If an install timestamp is already
        // stored (greater than 0), consent counts as given. On a fresh install the timestamp is
        // still 0, because it is only written below, so consent stays false and the dialog
        // appears.
        if (!PreferenceData.getBoolean("APP_PRIVACY_AGREE_INIT")) {
            PreferenceData.putBoolean("APP_PRIVACY_AGREE_INIT", true);
            PreferenceData.putBoolean("APP_PRIVACY_AGREE", PreferenceData.getLong("APP_INSTALL_TIMESTAMP") > 0);
        }
        privacyAgreed = PreferenceData.getBoolean("APP_PRIVACY_AGREE");
        if (PreferenceData.getLong("APP_INSTALL_TIMESTAMP") == 0) {
            PreferenceData.putLong("APP_INSTALL_TIMESTAMP", System.currentTimeMillis());
        }
        initLayout();
        Log.i(getClass().getName(), "启动日志：界面初始化");
    }

    @Override
    protected void onDestroy() {
        PushManager.removeEventHandler(this);
        // Cancelling the timer and dropping queued messages stops the gallery from being built
        // after the activity is destroyed.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingStart) {
            pendingStart = false;
            startApp(false);
        }
    }
}
