/*
 * Login entry screen offering mail, phone, QQ, WeChat and Weibo sign-in. Each third-party button
 * stops the current helper's QQ login and then replaces loginHelper with a new LoginManager for
 * its channel. Results come back through onSuccess for the APPLOGINUSR request, which calls
 * loginLegacy, and through onActivityResult for request code 1, which stores the token and calls
 * autoLogin. onCreate binds the views before clearing stored login data, and it also closes the
 * login session when Global.home is set.
 */
package com.netease.citydate.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.login.BizType;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.account.login.ShareChannel;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.activity.register.MailLoginActivity;
import com.netease.citydate.ui.activity.register.PhoneLoginActivity;
import com.netease.citydate.ui.activity.register.util.AccountUtils;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;

public class Login extends BaseActivity {

	/**
	 * Created on the first third-party tap and replaced on each later one; onSuccess and
	 * onActivityResult use whichever instance is current.
	 */
	private LoginManager loginHelper;
	private boolean firstLaunch = true;
	/**
	 * Filled from the "name" and "password" extras in onActivityResult and later passed to
	 * loginLegacy.
	 */
	private String userName;
	private String password;

	/**
	 * Stops only the QQ login of the previous helper before a new channel starts.
	 */
	private void cancelLogin() {
		if (loginHelper != null) {
			loginHelper.stopQqLogin();
		}
	}

	private void bindViews() {
		// email login
		findViewById(R.id.email_login_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Login.this,
								MailLoginActivity.class);
						startActivity(intent);
					}
				});
		// qq login
		findViewById(R.id.qq_login_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelLogin();
						loginHelper = new LoginManager(Login.this,
								ShareChannel.QQ, apiCallbackHandler);
						loginHelper.loginByType();
					}
				});
		// wechat login
		findViewById(R.id.wechat_login_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelLogin(); 
						loginHelper = new LoginManager(Login.this,
								ShareChannel.Weixin, apiCallbackHandler);
						loginHelper.loginByType();
					}
				});
		// sina login
		findViewById(R.id.sina_login_tv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelLogin();
						loginHelper = new LoginManager(Login.this,
								ShareChannel.Weibo, apiCallbackHandler);
						loginHelper.loginByType();
					}
				});
		// phone register
		TextView phoneRegTv = (TextView) findViewById(R.id.register_tv);
		SpannableString spanStr = new SpannableString(
				getString(R.string.fast_register));
		// Underlines the full text, from index 0 to its length.
		spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		phoneRegTv.setText(spanStr);
		// One listener serves both the register text and the phone login button, and both open
		// PhoneLoginActivity.
		View.OnClickListener goPhoneLogin = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login.this,
						PhoneLoginActivity.class);
				startActivity(intent);
			}
		};
		phoneRegTv.setOnClickListener(goPhoneLogin);
		findViewById(R.id.phone_login_tv).setOnClickListener(goPhoneLogin);
	}

	@Override
	public void onSuccess(BizType tag,
			Bundle bundle) {
		NetResponseBean netResponseBean = (NetResponseBean) bundle
				.getSerializable("netResponseBean");

		// Other tags are ignored, and so is a missing response bean.
		if (tag == BizType.APPLOGINUSR) {
			if (netResponseBean != null) {
				loginHelper.loginLegacy(userName, password, netResponseBean
						.getResponseString());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results return before the data intent is read.
		if (resultCode != RESULT_OK) {
			return;
		}

		try {
			if (data == null) {
				LogUtil.logCaughtException(
						"Login.onActivityResult", "data is null");
				return;
			}

			switch (requestCode) {
			// Reads the extras that ExternalLoginWebPage puts on its result: token and username,
			// plus placeholder name and password values.
			case 1: {
				String username, token;

				userName = data.getStringExtra("name");
				password = data.getStringExtra("password");
				token = data.getStringExtra("token");
				username = data.getStringExtra("username");
				// Saves the token only when it is non-empty; autoLogin runs either way.
				if (!StringUtil.isEmptyString(token)) {
					AccountUtils.saveLoginResult(username, token, 0);
				}
				loginHelper.autoLogin(username, password);

				break;
			}
			}
		} catch (Exception e) {
			// Any failure here is logged and not rethrown, so the screen stays open.
			LogUtil.logCaughtException(
					"AbstractCharge.onActivityResult",
					Global.getStackTraceText(e));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// init view and data
		bindViews();
		// Runs after bindViews, so the buttons are already wired when old login data is cleared.
		LoginManager.clearLoginData();
		if(Global.home != null) {
			LoginManager.closeLoginSession();
		}
	}
}
