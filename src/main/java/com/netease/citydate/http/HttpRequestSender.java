/*
 * Sends one request described by a NetRequestBean over plain HTTP with Apache HttpClient and packs
 * the outcome into a NetResponseBean. execute is the entry point: it loads the saved cookie,
 * token, device and platform values into fields and uploads any attached photos first. It then
 * dispatches to a GET, form POST or multipart image POST builder; each builder creates a fresh
 * client and attaches the same header set through addHeaders. On status 200 or 201 the body is
 * read as a string or bytes and Set-Cookie headers are persisted to preferences. Any exception
 * leaves the result as Error or Error_Timeout and logs request and response details.
 */
package com.netease.citydate.http;

import android.util.Log;

import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ResultType;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.message.util.MessageUtils;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Http access.
 */
public class HttpRequestSender {
	private HttpPost postRequest = null;
	private HttpGet getRequest = null;
	/**
	 * Set by createHttpClient and shut down in execute's finally block; it stays null if execute
	 * fails before a builder runs, and then nothing is shut down.
	 */
	private HttpClient client = null;
	private NetRequestBean requestBean;	
	private NetResponseBean responseBean;
	/**
	 * These header values are filled at the start of execute and read by addHeaders and
	 * updateCookie, so the builders depend on being called from execute.
	 */
	private String cookie;
	private String token;
	private String deviceId;
	private int accountType;
	private String platform;
	private String appVersion;
	private String model;
	private String osVersion;
	private String channel;
	public HttpRequestSender(NetRequestBean netRequestBean) {
		requestBean = netRequestBean;
	}
	
	/**
	 * Builds a new client for each request, with a 10 second connect timeout and a 60 second
	 * socket read timeout, and records it in client so execute can shut it down.
	 */
	private HttpClient createHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
		client = new DefaultHttpClient(httpParams);
		return client;
	}
	
	/**
	 * Reads the entity according to the requested result type, decoding a String result as UTF-8.
	 * Success is set even when the result type is neither String nor Data; in that case no body is
	 * stored.
	 */
	private void handleResponse(HttpResponse response) throws IOException {
		if (requestBean.getResultDataType() == ResultType.String) {
			String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
			responseBean.setResponseString(responseString);
			LogUtil.info("HttpNet.request", "responseString=" + responseString);
		} else if (requestBean.getResultDataType() == ResultType.Data) {
			byte[] responseData = EntityUtils.toByteArray(response.getEntity());
			responseBean.setResponseData(responseData);
			LogUtil.info("HttpNet.request", "responseData.length=" + responseData.length);
		}
		responseBean.setReturnType(ReturnType.Success);
	}

    /**
     * Every request gets the same header set. The two YD_ headers are added only when a token
     * exists and the stored account type is 1, and YD_APPID reuses the device id.
     */
    private void addHeaders(HttpRequestBase request) {
        request.addHeader("Cookie", cookie);
        request.addHeader("DEVICE_ID", deviceId);

        request.addHeader("TOKEN", token);
        if(!StringUtil.isEmptyString(token) && accountType == 1) {
        	request.addHeader("YD_LOGIN", "1");
        	request.addHeader("YD_APPID", deviceId);
        }

        request.addHeader("PLATFORM", platform);
        request.addHeader("APPVERSION", appVersion);
        request.addHeader("MODEL", model);
        request.addHeader("OSVERSION", osVersion);
        request.addHeader("CHANNEL", channel);
    }

    /**
     * Nothing is persisted when the response has no Set-Cookie headers. With no cookie saved yet,
     * all headers are joined and stored; otherwise only one tracked key is patched into the
     * existing cookie.
     */
    private void saveCookies(Header[] headers) {
        if (headers.length > 0) {
            if (StringUtil.isEmptyString(cookie)) {
                saveCookieHeaders(headers);
            } else {
                updateCookie(headers);
            }
        }
    }

    /**
     * Joins every Set-Cookie value with commas and drops the trailing comma, e.g. a=1;Path=/ and
     * b=2 become a=1;Path=/,b=2. The result is stored under COOKIE, but the cookie field itself is
     * not changed.
     */
    private void saveCookieHeaders(Header[] headers) {
        StringBuilder sb = new StringBuilder();
        for (Header h : headers) {
            sb.append(h.getValue()).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        String cookie = sb.toString();
        LogUtil.info("HttpNet.saveHeader", "cookie length=" + cookie.length());
        PreferenceData.putString("COOKIE", cookie);
    }

	/**
	 * Looks at the headers in order and stops at the first one that contains a tracked key. Within
	 * a header the keys are tested as sid=, mrid=, rid=, filter=. mrid= is tested before rid=,
	 * because a header containing mrid= also contains rid=.
	 */
	private void updateCookie(Header[] headers) {
		String target = "";
		String cut = "";
		for(int i = 0; i < headers.length; i++) {
			String value = headers[i].getValue();
			if (value.contains("sid=")) {
				target = "sid=";
			} else if (value.contains("mrid=")) {
				target = "mrid=";
			} else if (value.contains("rid=")) {
				target = "rid=";
			} else if (value.contains("filter=")) {
				target = "filter=";
			} else {
				continue;
			}
			// For the value sid=abc;Path=/, idxBeg points just past sid= and idxEnd points at the
			// semicolon, so cut is abc; with no semicolon the value runs to the end of the string.
			int idxBeg = value.indexOf(target) + target.length();
			int idxEnd = value.indexOf(";", idxBeg);
			if (idxEnd < 0) {
				idxEnd = value.length();
			}
			cut = value.substring(idxBeg, idxEnd);
			break;
		}
		// No header contained a tracked key, so the stored cookie is left unchanged.
		if (StringUtil.isEmptyString(target)) {
			return;
		}

		// A key already in the cookie has its value replaced in place, e.g. x=1,sid=old;Path=/
		// with cut new becomes x=1,sid=new;Path=/. A missing key is appended as a new entry
		// key=value;Path=/ after a comma.
		if (cookie.contains(target)) {
			int idxBeg = cookie.indexOf(target) + target.length();
			int idxEnd = cookie.indexOf(";", idxBeg);
			if (idxEnd < 0) {
				idxEnd = cookie.length();
			}
			cookie = cookie.substring(0, idxBeg) + cut + cookie.substring(idxEnd);
		} else {
			cut = "," + target + cut + ";Path=/";
			cookie = cookie + cut;
		}

        LogUtil.info("HttpNet.updateHeader", "cookie length=" + cookie.length());
        PreferenceData.putString("COOKIE", cookie);
	}
	
	/**
	 * Execute GET.
	 */
	private HttpResponse executeGet() throws Exception {
		HttpClient httpClient = createHttpClient();
		HttpResponse response = null;
		getRequest = new HttpGet();
		String url = requestBean.getUrl();
        // Appends each non-empty parameter as key=value followed by &, adding ? only when the URL
        // has none. Keys are added unencoded and values go through the shared percent encoder. The
        // final deleteCharAt drops the trailing & left by the last appended pair.
        if (requestBean.getParameters() != null && requestBean.getParameters().size() > 0) {
        	StringBuilder sb = new StringBuilder(requestBean.getUrl());
        	if (sb.indexOf("?") < 0) {
        		sb.append("?");
        	}
		    HashMap<String, String> param = requestBean.getParameters();
		    for (String key : param.keySet()) {
		    	if (!StringUtil.isEmptyString(param.get(key))) {
		    		sb.append(key).append("=").append(HttpsRequestSender.encodeParam(param.get(key))).append("&");
		    	}
		    }
		    sb.deleteCharAt(sb.length() - 1);
		    url = sb.toString();
        }
        LogUtil.info("HttpNet.doGetRequest", "url = " + url);
        // A malformed URL makes new URI throw URISyntaxException, which execute catches and
        // reports as Error.
        URI uri = new URI(url);
		getRequest.setURI(uri);

        addHeaders(getRequest);
		response = httpClient.execute(getRequest);
		return response;
	}
	
	/**
	 * Execute POST.
	 */
	private HttpResponse executePost() throws Exception {
		HttpClient httpClient = createHttpClient();
		HttpResponse response = null;
		postRequest = new HttpPost();
		String url = requestBean.getUrl();
		LogUtil.info("HttpNet.doPostRequest", "url = " + url);
		postRequest.setURI(new URI(url));
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    HashMap<String, String> param = requestBean.getParameters();
	    // Only non-empty values are sent, as a UTF-8 form-encoded body.
	    for (String key : param.keySet()) {
	    	if (!StringUtil.isEmptyString(param.get(key))) {
	            params.add(new BasicNameValuePair(key, param.get(key)));
	    	}
	    }
	    postRequest.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
	    
	    // Logout requests fall back to a separately stored token when no regular token was loaded.
	    // This has to run before addHeaders, which reads the token field.
	    if (StringUtil.isEmptyString(token) && url.contains("apploginlogout")) {
	    	token = PreferenceData.getRawString("URS_TOKEN_FOR_LOGOUT");
	    }

		addHeaders(postRequest);
		
		response = httpClient.execute(postRequest);
		return response;
	}
	
	/**
	 * Execute Image POST.
	 */
	private HttpResponse executeImagePost() throws Exception {
		HttpClient httpClient = createHttpClient();
		HttpResponse response = null;
		postRequest = new HttpPost();
		String url = requestBean.getUrl();
		LogUtil.info("HttpNet.doPostRequest", "url = " + url);
		postRequest.setURI(new URI(url));
	    HashMap<String, String> param = requestBean.getParameters();
	    //path是图片文件路径
	    String path = param.get("path");
		// A missing path or a missing file throws, and execute turns that into an Error result.
		if (StringUtil.isEmptyString(path)) {
	    	throw new Exception("image path is null");
	    }
	    File file = new File(path);
	    if (file == null || !file.exists()) {
	    	throw new Exception("image file is null");
	    }
	    // Set file
	    MultipartEntity multipart = new MultipartEntity();
	    // The image named by the path parameter is sent as the part named file.
	    FileBody fileBody = new FileBody(file);
	    multipart.addPart("file", fileBody);
	    // Every other non-empty parameter becomes a UTF-8 text part; path itself is skipped
	    // because it was already sent as the file.
	    for (String key : param.keySet()) {
        	if (!"path".equals(key)) {
        		if (!StringUtil.isEmptyString(param.get(key))) {
        			// Set other parameters
	        		multipart.addPart(key, new StringBody(param.get(key), Charset.forName("UTF-8")));
        		}
        	}
	    }

	    postRequest.setEntity(multipart);
	    
		addHeaders(postRequest);
		
		response = httpClient.execute(postRequest);
		return response;
	}
	
	private String getSavedCookie() {
		String cookie = PreferenceData.getString("COOKIE");
		// Logs only whether a cookie exists, not its value.
		LogUtil.info("HttpNet.getCookie", "cookie loaded: " + !StringUtil.isEmptyString(cookie));
		return cookie;
	}

	/**
	 * Returns a bean that starts as Error and becomes Success only once handleResponse has read a
	 * 200 or 201 body. Other status codes return Error with no body and save no cookies.
	 */
	public NetResponseBean execute() {
		responseBean = new NetResponseBean();
		responseBean.setReturnType(ReturnType.Error);
		HttpResponse response = null;
		try
        {
			// These fields must be loaded before any builder runs, because addHeaders reads them.
			cookie = getSavedCookie();
			token = PreferenceData.getRawString("URS_TOKEN");
			deviceId = PreferenceData.getRawString("URS_ID");
			accountType = PreferenceData.getIntegerOrDefault("URS_ACCOUNT_TYPE", 0);
			platform = Global.getPlatformName();
			appVersion = Global.getAppVersion();
			model = Global.getDeviceModel();
			osVersion = Global.getOsVersion();
			channel = MessageUtils.sanitize(Global.getChannel());
			Log.d("channel", "channel:"+channel);

			//图片上传处理
	    	if (requestBean.getPhotoItemList() != null) {
				// Photos are uploaded first through separate requests, and any failed upload
				// aborts this request as Error. On success the photo list, joined with commas, is
				// added as one parameter under the bean's photo key before the main request is
				// built.
				boolean photoUploaded = new PhotoUploader(requestBean.getPhotoItemList()).uploadAll();
				if (photoUploaded == false) {
					throw new Exception("upload image fail");
				} else {
					requestBean.addParameter(requestBean.getPhotoItemKeyName(), StringUtil.join(requestBean.getPhotoItemList(), ","));
				}
			}

			// Any method other than Get or Post_Img is sent as a form POST.
			if (HttpMethod2.Get == requestBean.getRequestHttpType()) {
				response = executeGet();
			} else if (HttpMethod2.Post_Img == requestBean.getRequestHttpType()) {
	            response = executeImagePost();
	        } else {
	            response = executePost();
	        }
			if (response == null) {
				throw new Exception("response is null");
			}

			int statusCode = response.getStatusLine().getStatusCode();
			LogUtil.info("HttpNet.request", "response.getStatusLine().getStatusCode()=" + statusCode);
			if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED) {
                handleResponse(response);
                // Cookies are saved only for successful responses, and only after the body has
                // been read.
                saveCookies(response.getHeaders("Set-Cookie"));
			}
		} catch (Exception e) {
			// The three timeout exception types map to Error_Timeout; every other failure keeps
			// the initial Error.
			if (e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
				responseBean.setReturnType(ReturnType.Error_Timeout);
			}
			// Builds a diagnostic log with the URL, the parameters, the status code and whatever
			// body was stored before the failure, followed by the stack trace.
			StringBuilder sb = new StringBuilder();
			if (requestBean == null) {
				sb.append("netRequestBean is null.").append("\n");
			} else {
				sb.append("url:").append(requestBean.getUrl()).append("\n");
				sb.append("request parameter:").append(requestBean.getParametersString()).append("\n");
			}
			if (response == null) {
				sb.append("response is null.").append("\n");
			} else {
				if (response.getStatusLine() == null) {
					sb.append("response.getStatusLine() is null.").append("\n");
				} else {
					sb.append("statusCode:").append(response.getStatusLine().getStatusCode()).append("\n");
				}
				if (responseBean == null) {
					sb.append("netResponseBean is null.").append("\n");
				} else {
					if (requestBean.getResultDataType() == ResultType.String) {
						if (StringUtil.isEmptyString(responseBean.getResponseString())) {
							sb.append("netResponseBean.getResponseString() is null.").append("\n");
						} else {
							sb.append("responseString:").append(responseBean.getResponseString()).append("\n");
						}
					} else if (requestBean.getResultDataType() == ResultType.Data) {
						if (responseBean.getResponseData() == null) {
							sb.append("netResponseBean.getResponseData() is null.").append("\n");
						} else {
							sb.append("responseData.length:").append(responseBean.getResponseData().length).append("\n");
						}
					}
				}
			}
			sb.append(Global.getStackTraceText(e));
			LogUtil.logCaughtException("HttpNet.request", sb.toString());
		} finally {
			// Shuts down the client created during this call, releasing its connections whether
			// the request succeeded or failed.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return responseBean;

	}
}
