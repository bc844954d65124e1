package com.netease.citydate.ui.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.netease.citydate.R;
import com.netease.citydate.request.RequestType;
import com.netease.citydate.request.login.LoginPresenter;
import com.netease.citydate.storage.prefs.SharedPrefs;
import com.netease.citydate.net.response.NetResponseBean;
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

    LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initViews();
    }

    private void initViews() {
        setTitleText(getString(R.string.register_type));

        registerUrsButton = (Button) findViewById(R.id.registerUrsBtn);
        registerUrsButton.setOnClickListener(new UrsClickListener(this));

        registerMobileButton = (Button) findViewById(R.id.registerMobileBtn);
        registerMobileButton.setOnClickListener(new MobileClickListener(this));

        qqLoginImage = (ImageView) findViewById(R.id.qqLoginIv);
        qqLoginButton = (Button) this.findViewById(R.id.qqLoginBtn);
        qqLoginButton.setOnClickListener(new QqLoginClickListener(this));
        qqLoginButton.setOnTouchListener(new QqLoginTouchListener(this));

        weiboLoginImage = (ImageView) findViewById(R.id.weiboLoginIv);
        weiboLoginButton = (Button) this.findViewById(R.id.weiboLoginBtn);
        weiboLoginButton.setOnClickListener(new WeiboLoginClickListener(this));
        weiboLoginButton.setOnTouchListener(new WeiboLoginTouchListener(this));

        int screenWidth = Global.getScreenWidth();
        // Screens narrower than 720 pixels swap both l and r backgrounds to margin_space_42; wider
        // screens keep the layout's own drawables.
        if (screenWidth < 720) {
            ImageView l = (ImageView) findViewById(R.id.l);
            l.setBackgroundResource(R.drawable.margin_space_42);
            ImageView r = (ImageView) findViewById(R.id.r);
            r.setBackgroundResource(R.drawable.margin_space_42);
        }
    }

    @Override
    public void onNetResponse(RequestType requestType, Bundle data) {
        NetResponseBean netResponseBean = (NetResponseBean) data
                .getSerializable("netResponseBean");
        // Only the APPLOGINUSR response is acted on; its response string is passed to login
        // together with the name and password kept from onActivityResult, and every other request
        // type is ignored.
        if (requestType == RequestType.APPLOGINUSR) {
            loginPresenter.login(name, password, netResponseBean.getResponseString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, is dropped without logging.
        if (resultCode == RESULT_OK) {
            try {
                if (data == null) {
                    LogUtil.logCaughtException("RegisterMethod.onActivityResult", "data is null");
                } else if (requestCode == loginPresenter.RESULTCODE) {
                    // Kept in fields so onNetResponse can reuse them later.
                    name = data.getStringExtra("name");
                    password = data.getStringExtra("password");
                    String token = data.getStringExtra("token");
                    String username = data.getStringExtra("username");
                    // The token and account are stored only when the token is non-empty, but login
                    // runs either way.
                    if (!StringUtil.isEmptyString(token)) {
                        SharedPrefs.put("URS_TOKEN", token);
                        SharedPrefs.put("URS_ACCOUNT", username);
                    }
                    loginPresenter.login(ursLoginType, username, password);
                }
            } catch (Exception e) {
                LogUtil.logCaughtException("RegisterMethod.onActivityResult", Global.getStackTraceText(e));
            }
        }

    }

}
