/*
 * Account registration form with name, password, confirmation and image-captcha fields. A captcha
 * is fetched as raw bytes on first focus, on restart, from the exchange button and after each
 * error dialog, then scaled into the image view. The right title button runs validateInput, which
 * copies the fields into account, password, confirmPassword and validateCode. It then posts the
 * account and password as one Base64 value together with the captcha. Replies arrive in onSuccess
 * by BizType: a register code of 200 or 201 creates a LoginManager that logs in with the stored
 * account and password, and the login reply is handed back to that same manager; other codes open
 * an error dialog.
 */
package com.netease.citydate.ui.activity.register.urs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.RegisterResult;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ResultType;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.adapter.EmailSuffixAdapter;
import com.netease.citydate.ui.bitmap.BitmapFunc;
import com.netease.citydate.util.TextFilter;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.Global;
import com.netease.citydate.crypto.Base64Encoder;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterURS extends BaseActivity {
	private AutoCompleteTextView nameInput;
	private ImageView nameClearButton;
	private EditText passwordInput;
	private ImageView passwordClearButton;
	private EditText confirmInput;
	private ImageView confirmClearButton;
	private EditText codeInput;
	private ImageView codeClearButton;
	private ImageView captchaView;
	private Button exchangeButton;

	/**
	 * Snapshot taken by validateInput; account and password stay in use after the register reply
	 * for the automatic login.
	 */
	private String account;
	private String password;
	private String confirmPassword;
	private String validateCode;

	private InputMethodManager inputMethodManager;
	/**
	 * Assigned only in startRegister after a successful register reply; handleLoginResponse
	 * depends on it having been set.
	 */
	private LoginManager registerRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_urs);
		initViews();

		inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
	}

	private void initViews() {
		setTitleWithRightButton(getString(R.string.register_type_urs), getString(R.string.register));

		nameInput = (AutoCompleteTextView) findViewById(R.id.registerNameEt);
		EmailSuffixAdapter adapter = new EmailSuffixAdapter(this);
		nameInput.setAdapter(adapter);
		// A threshold of 1 makes the EmailSuffixAdapter suggestions appear after the first typed
		// character.
		nameInput.setThreshold(1);
		nameInput.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_bg));
		nameInput.setDropDownVerticalOffset(2);

		nameInput.addTextChangedListener(new TextWatcher() {
			// guards against re-entry when the filtered text is written back
			private boolean selfChanging = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtil.isEmptyString(s.toString()))
					nameClearButton.setVisibility(View.GONE);
				else
					nameClearButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Writing the filtered text back with setText fires this watcher again; the flag
				// makes that inner call return at once instead of filtering twice.
				if (selfChanging)
					return;

				String input = s.toString();
				if(TextFilter.needsFilter(input)) {
					int selectionStart = nameInput.getSelectionStart();
					int original = input.length();
					input = TextFilter.filter(input);
					int filtered = input.length();

					selfChanging = true;
					nameInput.setText(input);
					// With no cursor (negative start) the selection goes to 0. Otherwise it moves
					// back by how much shorter the text became, e.g. 7 characters filtered to 5
					// with the cursor at 7 gives 5.
					if(selectionStart < 0)
						nameInput.setSelection(0);
					else
						nameInput.setSelection(selectionStart - (original - filtered));
					selfChanging = false;
				}
			}
		});

		nameClearButton = (ImageView) findViewById(R.id.nameDelBtn);
		nameClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nameInput.setText("");
			}
		});

		passwordInput = (EditText) findViewById(R.id.registerUrsPasswordEt);
		// Same filter, re-entry guard and cursor shift as the name field, each field with its own
		// flag and clear icon.
		passwordInput.addTextChangedListener(new TextWatcher() {
			private boolean selfChanging = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtil.isEmptyString(s.toString()))
					passwordClearButton.setVisibility(View.GONE);
				else
					passwordClearButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (selfChanging)
					return;

				String input = s.toString();
				if(TextFilter.needsFilter(input)) {
					int selectionStart = passwordInput.getSelectionStart();
					int original = input.length();
					input = TextFilter.filter(input);
					int filtered = input.length();

					selfChanging = true;
					passwordInput.setText(input);
					if(selectionStart < 0)
						passwordInput.setSelection(0);
					else
						passwordInput.setSelection(selectionStart - (original - filtered));
					selfChanging = false;
				}
			}
		});

		passwordClearButton = (ImageView) findViewById(R.id.passwordDelBtn);
		passwordClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordInput.setText("");
			}
		});

		confirmInput = (EditText) findViewById(R.id.registerUrsPasswordConfirmEt);
		confirmInput.addTextChangedListener(new TextWatcher() {
			private boolean selfChanging = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtil.isEmptyString(s.toString()))
					confirmClearButton.setVisibility(View.GONE);
				else
					confirmClearButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (selfChanging)
					return;

				String input = s.toString();
				if(TextFilter.needsFilter(input)) {
					int selectionStart = confirmInput.getSelectionStart();
					int original = input.length();
					input = TextFilter.filter(input);
					int filtered = input.length();

					selfChanging = true;
					confirmInput.setText(input);
					if(selectionStart < 0)
						confirmInput.setSelection(0);
					else
						confirmInput.setSelection(selectionStart - (original - filtered));
					selfChanging = false;
				}
			}
		});

		confirmClearButton = (ImageView) findViewById(R.id.passwordConfirmDelBtn);
		confirmClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmInput.setText("");
			}
		});

		codeInput = (EditText) findViewById(R.id.registerUrsValidateCodeEt);
		codeInput.addTextChangedListener(new TextWatcher() {
			private boolean selfChanging = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtil.isEmptyString(s.toString()))
					codeClearButton.setVisibility(View.GONE);
				else
					codeClearButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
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
					if(selectionStart < 0)
						codeInput.setSelection(0);
					else
						codeInput.setSelection(selectionStart - (original - filtered));
					selfChanging = false;
				}
			}
		});

		codeClearButton = (ImageView) findViewById(R.id.validateCodeDelBtn);
		codeClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				codeInput.setText("");
			}
		});

		captchaView = (ImageView) findViewById(R.id.registerUrsValidateCodeIv);
		captchaView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Requests a new captcha, whose reply replaces the image through showCaptcha.
		exchangeButton = (Button) findViewById(R.id.registerUrsExchangeBtn);
		exchangeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fetchCaptcha();
			}
		});
		
		if (Global.getScreenWidth() < 720) {
			ImageView l = (ImageView) findViewById(R.id.l);
			l.setBackgroundResource(R.drawable.margin_space_42);
			ImageView r = (ImageView) findViewById(R.id.r);
			r.setBackgroundResource(R.drawable.margin_space_42);
		}
	}

	/**
	 * ResultType.Data asks for the raw body, which onSuccess reads with getResponseData rather
	 * than as a string.
	 */
	private void fetchCaptcha() {
		NetRequestBean request = new NetRequestBean();
		request.setUrl(ApiUrls.validateCodeUrl);
		request.setBizType(BizType.APPVALIDATECODE);
		request.setResultDataType(ResultType.Data);
		NetConnector task = new NetConnector(RegisterURS.this, apiCallbackHandler, request);
		task.execute();
	}

	/**
	 * Scales to the view's current width and height, which are 0 until the view has been laid out;
	 * the first fetch is made from onFirstFocus.
	 */
	private void showCaptcha(byte[] data) {
		int w = captchaView.getWidth();
		int h = captchaView.getHeight();
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		bitmap = BitmapFunc.zoomBitmapFix(bitmap, w, h);
		captchaView.setImageBitmap(bitmap);
	}

	/**
	 * Checks run in this order and only the first failure is toasted, so an empty account is
	 * reported even if every other field is also wrong. The password must be 6 to 16 characters
	 * inclusive: 5 fails, 6 and 16 pass, 17 fails. The confirmation must match exactly, case
	 * included.
	 */
	private boolean validateInput() {
		account = nameInput.getText().toString();
		password = passwordInput.getText().toString();
		confirmPassword = confirmInput.getText().toString();
		validateCode = codeInput.getText().toString();

		int errId = 0;

		if (StringUtil.isEmptyString(account)) {
			errId = R.string.no_account;
		} else if (StringUtil.isEmptyString(password)) {
			errId = R.string.no_password;
		} else if (password.length() < 6 || password.length() > 16) {
			errId = R.string.error_password_format;
		} else if (StringUtil.isEmptyString(confirmPassword)) {
			errId = R.string.no_password_confirm;
		} else if (!password.equals(confirmPassword)) {
			errId = R.string.not_same_password_confirm;
		} else if (StringUtil.isEmptyString(validateCode)) {
			errId = R.string.no_validate_code;
		} else {
			return true;
		}

		Global.showToast(errId);
		return false;
	}

	@Override
	protected void onFirstFocus() {
		// Loads the first captcha, then toggles the soft keyboard one second later on a one-shot
		// timer thread.
		fetchCaptcha();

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

	@Override
	protected void onRestart() {
		super.onRestart();

		// Coming back from a stopped state loads a fresh captcha and toggles the keyboard again,
		// as onFirstFocus does.
		fetchCaptcha();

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

	@Override
	public void onSuccess(BizType type, Bundle data) {
		NetResponseBean response = (NetResponseBean) data.getSerializable("netResponseBean");

		// The captcha reply is read as bytes, while register and login replies are read as
		// strings; other types are ignored.
		if (type == BizType.APPVALIDATECODE) {
			showCaptcha(response.getResponseData());
		} else if (type == BizType.APPURSREGISTER) {
			handleRegisterResponse(response.getResponseString());
		} else if (type == BizType.APPLOGINUSR) {
			handleLoginResponse(response.getResponseString());
		}
	}

	private void handleLoginResponse(String responseString) {
		// Passes the login reply, with the account and password kept from validateInput, to the
		// LoginManager built in startRegister.
		registerRequest.loginLegacy(account, password, responseString);
	}

	private void handleRegisterResponse(String responseString) {
		Gson parser = new Gson();
		// The reply is acted on only when its key equals ursregister, ignoring case. The value is
		// parsed after that check, and Integer.valueOf throws NumberFormatException if it is not
		// an integer.
		RegisterResult result = parser.fromJson(responseString, RegisterResult.class);
		if ("ursregister".equalsIgnoreCase(result.getKey())) {
			int r = Integer.valueOf(result.getValue());
			// 200 and 201 count as success; any other value, e.g. 421, goes to the error dialog
			// along with the server's own message.
			if (r == 200 || r == 201 || r == 201) {
				startRegister(r);
			} else {
				showRegisterError(r, result.getResMsg());
			}
		}
	}

	// registration succeeded, log in with the new account
	private void startRegister(int errcode) {
		// Logs in with the account and password captured by validateInput, and keeps the manager
		// in registerRequest for handleLoginResponse.
		registerRequest = new LoginManager(this, apiCallbackHandler);
		registerRequest.autoLogin(account, password);
	}

	private void showRegisterError(int errcode, String message) {
		// A non-empty message from the server is shown as is. Only when it is empty is a fallback
		// chosen by code: -1, -2, 401 and 421 have their own text and every other code the generic
		// one.
		if (TextUtils.isEmpty(message)) {
			switch(errcode) {
			case -1:
				message = "验证码错误";
				break;
			case -2:
				message = "验证次数过多，请重新注册";
				break;
			case 401:
				message = "帐号或密码不符合要求，请重新设置";
				break;
			case 421:
				message = "您的帐号已被使用，请更换帐号注册";
				break;
			default:
				message = "注册失败";
				break;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(message);
		// Confirming clears the typed code and fetches a new captcha for the next attempt. Because
		// the dialog is cancelable, dismissing it with back keeps the old code and image.
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				validateCode = "";
				codeInput.setText("");
				fetchCaptcha();
			}
		});

		builder.show();
	}

	@Override
	protected void onRightButtonClick() {
		// Nothing is sent unless every field passes, and the keyboard is hidden only once the
		// request is about to go out.
		if(!validateInput())
			return;
		inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

		NetRequestBean request = new NetRequestBean();
		request.setUrl(ApiUrls.registerUrl);
		request.setBizType(BizType.APPURSREGISTER);
		// The account and password are joined with a colon, e.g. a and 123456 give a:123456, and
		// that string's platform-default-charset bytes are Base64 encoded into one parameter.
		request.addParameter("profile", Base64Encoder.encodeToString((account + ":" + password).getBytes()));
		request.addParameter("validatecode", validateCode);
		NetConnector task = new NetConnector(RegisterURS.this, apiCallbackHandler, request);
		task.execute();
	}
}
