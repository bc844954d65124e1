/*
 * One screen reused for three teen-mode password steps, chosen by the "type" extra: setting a new
 * password, confirming it, and entering it to turn the mode off. When the code entry reports a
 * complete code, the set step starts another instance of this screen in confirm mode and passes
 * the first code as "pass". The confirm step compares the two codes and sends an open request only
 * if they match; the close step sends a close request at once. The server reply arrives in
 * onSuccess. On success it opens the teen-mode screen in its locked state or restarts Home;
 * otherwise it shows an error toast.
 */
package com.netease.citydate.ui.activity.other;

import com.google.gson.Gson;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ProtocolType;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.KeyboardUtil;
import lib.kit.app.net.model.ApiResponse;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.AbstractActivity;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.view.widget.VerificationCodeEditText;

public class ChildModeSetPasswordActivity extends AbstractActivity {

    /**
     * These are boxed Integer constants; comparing them with the int field type unboxes them, so
     * == compares values.
     */
    public static Integer TYPE_SET = 0;
    public static Integer TYPE_CONFIRM = 1;
    public static Integer TYPE_CLOSE = 2;
    /**
     * Created lazily by obtainHandler and then reused for every request this activity sends.
     */
    private Handler handler;
    VerificationCodeEditText verificationCodeEditText;
    /**
     * Stays TYPE_SET unless the launching intent's bundle supplies another type.
     */
    int type = TYPE_SET;
    /**
     * Holds the code entered in the set step, passed in through startWithPass; only the confirm
     * step reads it.
     */
    String pass = "";

    private Handler obtainHandler() {
        if (handler == null)
            handler = new TaskHandler(this);
        return handler;
    }

    public static void start(Context context, int type) {
        // The pass is empty because only the confirm step needs one.
        startWithPass(context, type, "");
    }

    public static void startWithPass(Context context, int type, String pass) {
        Intent intent = new Intent(context, ChildModeSetPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("pass", pass);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }


    /**
     * The open flag is sent as the string "true" or "false", and userId comes from the stored
     * login. The result returns to onSuccess tagged TEENMODECHANGE.
     */
    public void requestModeChange(boolean isOpen, String pwd) {
        NetRequestBean httpRequest = new NetRequestBean();
        httpRequest.setUrl("https://app.example/api/settings/teen/mode/modify");
        httpRequest.setRequestProtocalType(ProtocolType.https);
        httpRequest.setBizType(BizType.TEENMODECHANGE);
        httpRequest.addParameter("appName","YUEHUI");
        httpRequest.addParameter("userId", PreferenceData.getRawString("LOGIN_UID"));
        // The server receives the flag as text, so the boolean is turned into "true" or "false"
        // here.
        httpRequest.addParameter("open", isOpen ? "true" : "false");
        httpRequest.addParameter("pwd", pwd);
        NetConnector task = new NetConnector(this, obtainHandler(), httpRequest);
        task.execute();
    }

    @Override
    public void onSuccess(BizType bizType, Bundle bundle) {
        // The response is read before the biz type is checked; for any other type it is ignored.
        NetResponseBean responseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
        if (bizType == BizType.TEENMODECHANGE) {
            // This default message stays when the response is null or the server supplies no error
            // text.
            String errorStr = "网络错误，请重试";
            if (responseBean != null) {
                Gson gson = new Gson();
                ApiResponse response = gson.fromJson(responseBean.getResponseString(),ApiResponse.class);
                // Only code 1 counts as success. Any other code falls through to the error toast.
                if (response.code == 1) {
                    // Only the confirm step sends open=true and the set step sends nothing, so
                    // every other successful reply here is a close.
                    if (type == TYPE_CONFIRM) {
                        Global.showToast("已开启青少年模式");
                        // The teen-mode screen is reopened with the mode on. Because that start
                        // clears the task, this screen and the earlier password screens are
                        // removed.
                        ChildModeActivity.start(this,true);
                    } else {
                        Global.showToast("已关闭青少年模式");
                        Intent intent = new Intent();
                        intent.setClass(this, Home.class);
                        // Clearing the task removes the locked teen-mode screen, whose back key
                        // would otherwise keep the user on it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    // Returning here skips the error toast below.
                    return;
                } else {
                    // The server's message replaces the default only when it is not empty.
                    if (response.apiErrorMessage != null && !response.apiErrorMessage.isEmpty()) {
                        errorStr = response.apiErrorMessage;
                    }
                }
            }
            Global.showToast(errorStr);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                // If the extras are missing, the screen keeps TYPE_SET and an empty pass.
                type = bundle.getInt("type", TYPE_SET);
                pass = bundle.getString("pass", "");
            }
        }

        setContentView(R.layout.layout_child_mode_set_password);
        verificationCodeEditText = findViewById(R.id.et_verification);
        verificationCodeEditText.setOnVerificationCodeChangedListener(new VerificationCodeEditText.OnCodeChangeListener() {
            @Override
            public void onCodeValidityChanged(boolean complete, CharSequence verCode) {
                if (complete) {
                    if (type == TYPE_SET) {
                        // For example, entering 1234 in the set step opens a new confirm screen
                        // with pass "1234". Typing 1234 there sends the open request, while typing
                        // 1243 shows the mismatch toast. The set screen stays on the back stack
                        // underneath.
                        startWithPass(ChildModeSetPasswordActivity.this, TYPE_CONFIRM ,verCode.toString());
                    } else if (type == TYPE_CONFIRM) {
                        // contentEquals compares the stored first code with the text just entered,
                        // character by character.
                        if (!pass.contentEquals(verCode.toString()))
                            Global.showToast("密码设置不一致");
                        else requestModeChange(true, verCode.toString());
                    } else if (type == TYPE_CLOSE) {
                        // The close step has no local check; the server decides whether the
                        // entered password is correct.
                        requestModeChange(false, verCode.toString());
                    }
                }
            }

            @Override
            public void onCodeTextChanging(CharSequence s, int start, int before, int count) {

            }
        });

        View backBtn = findViewById(R.id.titlebarLeftBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });

        TextView title = findViewById(R.id.title_tv);

        TextView forget = (TextView) findViewById(R.id.forgetPasswordTv);

        // Adds the underline flag to the existing paint flags instead of replacing them, so the
        // link looks underlined.
        forget.setPaintFlags(forget.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChildModeSetPasswordActivity.this, ForgetChildModePassWordActivity.class);
                startActivity(intent);
            }
        });

        // The forgot-password link is shown only in the close step, where an existing password has
        // to be entered.
        if (type == TYPE_SET) {
            title.setText("设置独立密码开启青少年模式");
            forget.setVisibility(View.GONE);
        } else if ( type == TYPE_CONFIRM) {
            title.setText("请确认密码");
            forget.setVisibility(View.GONE);
        } else if (type == TYPE_CLOSE) {
            title.setText("输入独立密码关闭青少年模式");
            forget.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard opens on every resume, so it comes back after the user returns from the
        // forgot-password screen.
        KeyboardUtil.showKeyboard(verificationCodeEditText);
    }
}
