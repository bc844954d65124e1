/*
 * Hosts an external login flow in a web page and reacts to each page start. When a URL containing
 * "result" loads, parseLoginResult decrypts the result with a key stored in preferences and fills
 * the token and username fields, which are then copied into the result intent before the page
 * closes. Other URLs are offered to outside apps if they are not http(s).
 */
package com.netease.citydate.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.web.WebPage;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.crypto.AesCodec;

import java.util.StringTokenizer;

public class ExternalLoginWebPage extends WebPage {
	private String token = "";
	private String username = "";
	
	/**
	 * Null and http(s) URLs return false so the web view keeps them; other schemes open in an app
	 * that can handle them.
	 */
	private boolean openExternalUrl(String url) {
		if(url == null)
			return false;
		
	    if(url.startsWith("http")) {
	    	return false;
	    }
	    
	    Uri uri = Uri.parse(url);
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    
	    if(getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null)
		    try {
		    	startActivity(intent);
		    }
		    catch(Exception e) {
		    	return false;
		    }
	    
	    return true;
	}
	
	/**
	 * Splits the whole URL on "?", so each segment is read as one key=value pair; for
	 * "page?result=ab12", the segment "page" has no "=" and is skipped, and result becomes "ab12".
	 */
	private boolean parseLoginResult( String params) {
		String result = "";
		
		StringTokenizer st = new StringTokenizer( params, "?", false);
		while( st.hasMoreElements() ) {
			String pair = st.nextToken();
			
			if ( !pair.contains( "=" )) {
				continue;
			}
			StringTokenizer pairSt = new StringTokenizer( pair, "=", false);
			String key = pairSt.nextToken();
			String value = pairSt.hasMoreTokens() ? pairSt.nextToken() : "";
			
			if ( "result".equalsIgnoreCase( key )) {
				result = value;
			}
		}
		
		if ( StringUtil.isEmptyString( result ))  return false;
		
		String temp = "";
		
		// Both the stored key and the result are hex text; if decoding or decryption throws, temp
		// stays empty and the method returns false.
		String clientAuthString = PreferenceData.getRawString("URS_KEY");

		try {
			byte[] authBytes = AesCodec.fromHex( clientAuthString );
			byte[] resultBytes = AesCodec.fromHex( result );
			temp = new String ( AesCodec.decryptAes(authBytes , resultBytes));
		}catch( Exception e) {
			e.printStackTrace();
		}
		
		if ( StringUtil.isEmptyString( temp ))  return false;
		
		// The decrypted text is a list of key=value pairs split on "&". Keys match ignoring case,
		// and a key with nothing after "=" gets an empty value.
		st = new StringTokenizer( temp, "&", false);
		
		while( st.hasMoreElements() ) {
			String pair = st.nextToken();
			
			if ( !pair.contains( "=" )) {
				continue;
			}
			StringTokenizer pairSt = new StringTokenizer( pair, "=", false);
			String key = pairSt.nextToken();
			String value = pairSt.hasMoreTokens() ? pairSt.nextToken() : "";
			
			if ( key.equalsIgnoreCase("username")) {
				username = value;
			} else
			if ( key.equalsIgnoreCase("token")) {
				token = value;
			}
		}
		
		// Success needs only a non-empty token; the username may still be empty.
		return !StringUtil.isEmptyString(token);
	}

	@Override
	protected void onPageStarted2(WebView view, String url, Bitmap favicon) {
		super.onPageStarted2(view, url, favicon);

		LogUtil.info("ExternalLogin", url);
		// Any URL containing "result" closes the page. If parsing fails, no result is set, so the
		// caller receives the default canceled result.
		if(url.contains("result")) {
			String message = "";
			if ( parseLoginResult(url) == true ) {
				Intent intent = getIntent();
				intent.putExtra("token", token);
				intent.putExtra("username", username);
				// Fixed "1" values fill the name and password extras that Login reads back in
				// onActivityResult.
				intent.putExtra("name", "1");
				intent.putExtra("password", "1");
				this.setResult( Activity.RESULT_OK, intent );
			}
			Global.showToast(message);
			
			finish();
		} else {
			openExternalUrl(url);
		}
	}
}
