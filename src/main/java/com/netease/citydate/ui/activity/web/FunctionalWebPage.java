/*
 * Shows a web page in a WebView with back, forward and refresh buttons under the title bar.
 * onCreate builds the views. Only when the intent carries a non-empty "url" extra does it copy two
 * cookie entries from stored preferences into the WebView cookie store and load the page. Each
 * time a page starts loading, a background thread waits one second and then posts to navHandler.
 * navHandler runs updateNavButtons on the main thread, which enables or greys out back and forward
 * according to the WebView history.
 */
package com.netease.citydate.ui.activity.web;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.netease.citydate.R;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.util.StringUtil;

public class FunctionalWebPage extends BaseActivity {
	private WebView webView;
	private Button leftButton2;
	private Button rightButton2;
	private Button refreshButton;
	private String url;
	
	/**
	 * Enables JavaScript, script-opened windows and DOM storage, and fits wide pages to the
	 * screen. It then installs clients that follow navigation, page titles and script alerts.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.setPadding(0, 0, 0, 0);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// refresh the navigation buttons a second after loading starts
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// The wait runs off the main thread so the UI is not blocked. The
							// buttons themselves are changed only through navHandler, on the
							// thread that created them.
							Thread.sleep(1000);
							navHandler.sendEmptyMessage(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}).start();
				
			}
			
		});
		// onJsAlert
		webView.setWebChromeClient(new WebChromeClient() {
			
			
			public void onProgressChanged(WebView view, int progress) {
			}

			// Returning true means the app shows the alert itself. The page's script waits until
			// result is resolved, so both the OK path (confirm) and the back-key path (cancel)
			// must resolve it.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				ConfirmDialog dialog = new ConfirmDialog(FunctionalWebPage.this);
				dialog.setTitleText("警告");
				dialog.setMessage(message);
				dialog.setRightButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				dialog.show();
				return true;
			}

			// Replaces the app name that initViews showed with the loaded page's title.
			public void onReceivedTitle(WebView view, String title) {
				titleText.setText(title);
			}
		});

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

	}

	/**
	 * Copies the two named entries out of the stored cookie string into the WebView cookie store
	 * for the site domain. Each entry runs from its name up to the next semicolon, or to the end
	 * of the string if no semicolon follows; for example, "a=1; sid=42" yields "sid=42". An entry
	 * that is absent stays an empty string.
	 */
	private void syncCookies() {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = PreferenceData.getString("COOKIE");
		String cookie1 = "";
		String cookie2 = "";
		int start = cookies.indexOf("NTES_SESS=");
		if (start != -1) {
			int end = cookies.indexOf(";", start);
			if (end == -1) {
				end = cookies.length();
			}
			cookie1 = cookies.substring(start, end);
		}
		start = cookies.indexOf("sid=");
		if (start != -1) {
			int end = cookies.indexOf(";", start);
			if (end == -1) {
				end = cookies.length();
			}
			cookie2 = cookies.substring(start, end);
		}
		cookieManager.setCookie(".dating.example", cookie1);
		cookieManager.setCookie(".dating.example", cookie2);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Must run after setContentView, because it looks up the web view and buttons in the inflated
	 * layout. The three buttons act directly on the WebView history and reload.
	 */
	private void initViews() {
		// init title
		showTitle(getString(R.string.app_name));
		findViewById(R.id.titlebar).setBackgroundResource(R.drawable.titlebar_bg_top);
		webView = (WebView) findViewById(R.id.webView);
		setupWebView(webView);
		
		leftButton2 = (Button) findViewById(R.id.webLeftBtn);
		leftButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		});
		rightButton2 = (Button) findViewById(R.id.webRightBtn);
		rightButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.goForward();
				
			}
		});
		refreshButton = (Button) findViewById(R.id.webRefreshBtn);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.reload();
				
			}
		});
	}
	
	/**
	 * Created with the activity on the main thread, so messages sent from the page-start thread
	 * are handled there. dispatchMessage is overridden, so any message, whatever its code, just
	 * refreshes the buttons.
	 */
	@SuppressLint("HandlerLeak")
	private Handler navHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			updateNavButtons();
		}
	};

	/**
	 * Sets each button's clickable state and background from the history. A button gets the active
	 * image when there is a page to go to in its direction, and the plain image otherwise.
	 */
	private void updateNavButtons() {
		if (webView.canGoBack()) {
			leftButton2.setClickable(true);
			leftButton2.setBackgroundResource(R.drawable.web_left_active_btn);
		} else {
			leftButton2.setClickable(false);
			leftButton2.setBackgroundResource(R.drawable.web_left_btn);
		}
		if (webView.canGoForward()) {
			rightButton2.setClickable(true);
			rightButton2.setBackgroundResource(R.drawable.web_right_active_btn);
		} else {
			rightButton2.setClickable(false);
			rightButton2.setBackgroundResource(R.drawable.web_right_btn);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.functional_web_page);
		initViews();

		// With no url extra, no cookies are copied and nothing loads, so the page stays empty.
		url = getIntent().getStringExtra("url");
		if (!StringUtil.isEmptyString(url)) {
			syncCookies();
			webView.loadUrl(url);
		}
	}

}
