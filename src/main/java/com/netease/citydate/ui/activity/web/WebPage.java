/*
 * Base web screen that loads the intent's "url" extra in a WebView and answers page script alerts
 * and confirms with native dialogs. Subclasses hook in through two empty methods. prepareLoad runs
 * just before loadUrl, and only when a url is present. onPageStarted2 runs on every page start,
 * after the default handling. The page title replaces the app name in the title bar once it
 * arrives.
 */
package com.netease.citydate.ui.activity.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.util.StringUtil;

public class WebPage extends BaseActivity {
	public WebView webView;
    protected String url;

    @SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().supportZoom();
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setPadding(0, 0, 0, 0);
		webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String u, Bitmap favicon) {
                super.onPageStarted(view, u, favicon);
                onPageStarted2(view, u, favicon);
            }
        });
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
			}

			public void onReceivedTitle(WebView view, String title) {
				titleText.setText(title);
			}
			
			// Returning true means the app owns the alert. The script waits until result is
			// resolved, either by OK (confirm) or by cancelling with back (cancel).
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(WebPage.this)
				                        .setTitle("警告")
				                        .setMessage(message)
				                        .setPositiveButton(android.R.string.ok, 
				                        		new AlertDialog.OnClickListener() {
				                        			public void onClick(DialogInterface dialog, int which) {
				                        				result.confirm();
				                        			}
				                        		});
				// Back can close the dialog, and the cancel listener still resolves result so the
				// page is not left waiting.
				b.setCancelable(true);
				b.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				b.create();
				b.show();
				return true;
			}
			
			// OK confirms, while Cancel or back cancels, so the script's confirm() call yields
			// true only for OK.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder b2 = new AlertDialog.Builder(WebPage.this)
								.setTitle("确认")
								.setMessage(message)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												result.confirm();
											}
										})
										
				                .setNegativeButton(android.R.string.cancel,
				                		new DialogInterface.OnClickListener() {
				                			public void onClick(DialogInterface dialog, int which) {
				                				result.cancel();
				                			}
				                		});
				b2.setCancelable(true);
				b2.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				b2.create();
				b2.show();
				return true;
			}
		});
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	private void initViews() {
		// init title
		showTitle(getString(R.string.app_name));
		findViewById(R.id.titlebar).setBackgroundResource(R.drawable.titlebar_bg_top);
		webView = (WebView) findViewById(R.id.webView);
		setupWebView(webView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		initViews();

		// url is protected so subclasses can read it; it is already set when prepareLoad runs.
		url = getIntent().getStringExtra("url");
		if (!StringUtil.isEmptyString(url)) {
            prepareLoad();
			webView.loadUrl(url);
		}
	}

    /**
     * Empty by default; subclasses override it to act on each page start, receiving the same
     * arguments the WebViewClient got.
     */
    protected void onPageStarted2(WebView view, String u, Bitmap favicon) { }
    /**
     * Empty by default; override it for work that must come before the url loads.
     */
    protected void prepareLoad() { }

}
