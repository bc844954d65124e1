/*
 * Web page that ends the payment flow. It watches each page load for the success or failure path,
 * then returns the result and any msg query parameter with RESULT_OK. The extra names match those
 * AccountRecharge.onActivityResult reads.
 */
package com.netease.citydate.ui.activity.charge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.netease.citydate.ui.activity.web.WebPage;

public class ChargeWebPage extends WebPage {

	@Override
	protected void onPageStarted2(WebView webView, String url, Bitmap favicon) {
		boolean isSuccess = false;
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		if (path == null) {
			return;
		}
		// The activity's own launch intent is reused as the result, with isSuccess and msg added;
		// a missing msg parameter gives null.
		if (path.endsWith("/app/paysuccess.do") || path.endsWith("/app/payfail.do")) {
			Intent intent = getIntent();
			if (path.endsWith("/app/paysuccess.do")) {
				isSuccess = true;
				intent.putExtra("isSuccess", isSuccess);
			} else if (path.endsWith("/app/payfail.do")) {
				isSuccess = false;
				intent.putExtra("isSuccess", isSuccess);
			}

			String msg = uri.getQueryParameter("msg"); // 取得成功或失败的msg信息
			intent.putExtra("msg", msg);
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
	}

	@Override
	protected void prepareLoad() {
		// The session cookie from the "cookie" extra is set as NTES_SESS and synced before the
		// page loads.
		String cookie = getIntent().getStringExtra("cookie");
		CookieSyncManager.createInstance(this); // 当前页面加载都先设置一下Cookie
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(".paysite.example", "NTES_SESS=" + cookie);
		CookieSyncManager.getInstance().sync();
	}

}
