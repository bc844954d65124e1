/*
 * Second step of mobile registration: it takes the number from the "mobile" extra, lets the user
 * type the received code, and asks the server either to resend the code or to check it. A
 * 60-second countdown runs on a Timer thread and posts messages to handler, which updates the
 * resend button on the UI thread and keeps it blocked until the count ends. The countdown starts
 * in initViews and again after each successful resend. Both requests go through NetConnector with
 * apiCallbackHandler, and their replies return through onSuccess, chosen by BizType. A passed
 * check hides the keyboard and opens RegisterMobilePwd with the same number.
 */
package com.netease.citydate.ui.activity.register.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.util.TextFilter;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.Global;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterMobileValidateCode extends BaseActivity {
	private EditText codeInput;
	private ImageView clearButton;
	private Button sendAgainButton;
	private Button checkButton;

	private String mobile;
	private String code;

	/**
	 * Seconds left on the resend button; the timer thread decrements and resets it while handler
	 * reads it for the label.
	 */
	private int countdownSeconds = 60;
	/**
	 * Holds only the latest countdown timer, so onDestroy can cancel it.
	 */
	private Timer countdownTimer;

	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_mobile_validate_code);

		initViews();

		Intent intent = this.getIntent();
		mobile = intent.getStringExtra("mobile");

		inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// One-shot timer that toggles the soft keyboard one second after each start, on the
		// timer's own thread, then cancels itself.
		final Timer activeTimer = new Timer();
		TimerTask activeTask = new TimerTask() {

			@Override
			public void run() {
				inputMethodManager.toggleSoftInput(
						0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				activeTimer.cancel();
			}
		};
		activeTimer.schedule(activeTask, 1000);
	}

	// what 0: countdown tick, what 1: countdown finished
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Runs on the thread that created the handler, the activity's main thread, so the timer
		// task changes the button only through these messages. Case 1 restores the plain label and
		// makes the button clickable again. Case 0 shows the remaining seconds, e.g. "(59)" after
		// the first tick, and keeps it disabled.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sendAgainButton.setText(getString(R.string.validate_code_send_again));
				sendAgainButton.setClickable(true);
				sendAgainButton.setBackgroundResource(R.drawable.btn_gray);
				break;
			case 0:
				sendAgainButton.setText(getString(R.string.validate_code_send_again)
						+ "(" + countdownSeconds + ")");
				sendAgainButton.setClickable(false);
				sendAgainButton.setBackgroundResource(R.drawable.btn_gray_active);
				break;
			}

		}

	};

	private void initViews() {
		showTitle(getString(R.string.register_type_mobile));
		codeInput = (EditText) findViewById(R.id.validateCodeEt);
		codeInput.addTextChangedListener(new TextWatcher() {
			// guards against re-entry when the filtered text is written back
			private boolean selfChanging = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtil.isEmptyString(s.toString()))
					clearButton.setVisibility(View.GONE);
				else
					clearButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The setText call below fires this watcher again; the flag makes that inner call
				// return at once.
				if (selfChanging)
					return;

				String input = s.toString();
				if(TextFilter.needsFilter(input)) {
					int selectionStart = codeInput.getSelectionStart();
					int original = input.length();
					input = TextFilter.filter(input);
					int filtered = input.length();

					selfChanging = true;
					codeInput.setText(input);
					// A negative start means there is no cursor, so it goes to 0. Otherwise the
					// cursor moves back by how much shorter the text became, e.g. 5 characters
					// filtered to 4 with the cursor at 5 leaves it at 4.
					if(selectionStart < 0)
						codeInput.setSelection(0);
					else
						codeInput.setSelection(selectionStart - (original - filtered));
					selfChanging = false;
				}
			}
		});

		clearButton = (ImageView) findViewById(R.id.delBtn);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				codeInput.setText("");
			}
		});

		sendAgainButton = (Button) findViewById(R.id.validateCodeSendAgainBtn);
		sendAgainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for a new code for the same number; handleSendResult restarts the countdown
				// when the server reports success.
				NetRequestBean request = new NetRequestBean();
				request.setUrl(ApiUrls.mobileSendCodeUrl);
				request.setBizType(BizType.MOBILESENDCODE);
				request.addParameter("mobile", mobile);
				NetConnector task = new NetConnector(RegisterMobileValidateCode.this, apiCallbackHandler, request);
				task.execute();
			}
		});

		// Must come after sendAgainButton is looked up, because startCountdown disables it at
		// once; the screen therefore opens with resend blocked.
		startCountdown();

		checkButton = (Button) findViewById(R.id.validateCodeCheckBtn);
		checkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkInput also stores the typed text in code, which is the only parameter of
				// the check request.
				if (checkInput()) {
					NetRequestBean request = new NetRequestBean();
					request.setUrl(ApiUrls.mobileCheckCodeUrl);
					request.setBizType(BizType.MOBILECHECKCODE);
					request.addParameter("code", code);
					NetConnector task = new NetConnector(RegisterMobileValidateCode.this, apiCallbackHandler, request);
					task.execute();
				}
			}
		});
		
		if (Global.getScreenWidth() < 720) {
			ImageView l = (ImageView) findViewById(R.id.l);
			l.setBackgroundResource(R.drawable.margin_space_42);
			ImageView r = (ImageView) findViewById(R.id.r);
			r.setBackgroundResource(R.drawable.margin_space_42);
		}
	}

	@Override
	protected void onDestroy() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		super.onDestroy();
	}

	private void startCountdown() {
		sendAgainButton.setClickable(false);
		final Timer timer = new Timer();
		countdownTimer = timer;
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// From the start value 60, ticks 1 to 59 count down to 1 and post message 0. The
				// 60th tick, about a minute in, resets the count to 60 for the next round, posts
				// message 1 and cancels this timer.
				if (countdownSeconds > 1) {
					countdownSeconds--;
					handler.sendEmptyMessage(0);
				} else {
					countdownSeconds = 60;
					handler.sendEmptyMessage(1);
					timer.cancel();
				}
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	protected boolean checkInput() {
		code = codeInput.getText().toString();

		if (StringUtil.isEmptyString(code)) {
			Global.showToast(R.string.validate_code_empty);
			return false;
		}

		return true;
	}

	@Override
	public void onSuccess(BizType type, Bundle data) {
		NetResponseBean response = (NetResponseBean) data.getSerializable("netResponseBean");

		if (type == BizType.MOBILESENDCODE) {
			handleSendResult(response.getResponseString());
		} else if (type == BizType.MOBILECHECKCODE) {
			handleCheckResult(response.getResponseString());
		}
	}

	private void handleSendResult(String response) {
		Gson parser = new Gson();
		// Integer.valueOf runs before the key test and throws NumberFormatException on a
		// non-integer value; a reply with a different key is otherwise ignored.
		ApiResult result = parser.fromJson(response, ApiResult.class);
		int r = Integer.valueOf(result.getValue());
		if ("mobisendcode".equalsIgnoreCase(result.getKey())) {
			// 0 means the code was sent, so resend is blocked for another 60 seconds. The codes -2
			// to -7 each have their own toast, and any other value gets the generic failure text.
			if (r == 0) {
				startCountdown();
			} else {
				String message = "";
				switch(r) {
				case -2:
					message = "获取激活码－号码使用过";
					break;
				case -3:
					message = "获取激活码－没有这个用户";
					break;
				case -4:
					message = "获取激活码－不合法的电话号码";
					break;
				case -5:
					message = "获取激活码－发送验证码失败";
					break;
				case -6:
					message = "获取激活码－验证码1分钟内不能重新发送";
					break;
				case -7:
					message = "获取激活码－一天只能给一个手机发送5次";
					break;
				default:
					message = "获取激活码－失败";
					break;
				}

				Global.showToast(message);
			}
		}
	}

	private void handleCheckResult(String response) {
		Gson parser = new Gson();
		ApiResult result = parser.fromJson(response, ApiResult.class);
		int r = Integer.valueOf(result.getValue());
		if ("mobicheckcode".equalsIgnoreCase(result.getKey())) {
			// 0 means the code matched. The keyboard is hidden before leaving, and this activity
			// is not finished, so back returns here. The codes -2 to -5 map to their own toasts
			// and any other value to a generic one.
			if (r == 0) {
				inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

				Intent intent = new Intent();
				intent.setClass(this, RegisterMobilePwd.class);
				intent.putExtra("mobile", mobile);
				startActivity(intent);
			} else {
				String message = "";
				switch(r) {
				case -2:
					message = "校验激活码－号码使用过";
					break;
				case -3:
					message = "校验激活码－验证码错误";
					break;
				case -4:
					message = "校验激活码－不合法的电话号码";
					break;
				case -5:
					message = "校验激活码－验证码超过10分钟过期";
					break;
				default:
					message = "校验激活码－失败";
					break;
				}

				Global.showToast(message);
			}
		}
	}
}
