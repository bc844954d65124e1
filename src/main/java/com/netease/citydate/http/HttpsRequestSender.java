/*
 * Performs a GET over HTTPS with HttpsURLConnection and returns the body as a string in a
 * NetResponseBean. execute appends the request parameters as an encoded query string. It installs
 * a TLS context built on PubKeyTrustManager together with the strict hostname verifier. It reads
 * the whole response with readStream and marks Success only when reading returned text. Failures
 * are logged and leave Error or Error_Timeout. encodeParam is also used by HttpRequestSender to
 * build its GET query.
 */
package com.netease.citydate.http;

import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.PubKeyTrustManager;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https access.
 */
public class HttpsRequestSender {
	private NetRequestBean requestBean;	
	private NetResponseBean responseBean;

	public HttpsRequestSender(NetRequestBean netRequestBean) {
		requestBean = netRequestBean;
	}

	/**
	 * Percent-encodes with UTF-8 and turns the + that URLEncoder produces for spaces into %20,
	 * e.g. a b&c becomes a%20b%26c. Returns the input unchanged if UTF-8 is unavailable.
	 */
	static String encodeParam(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Reads the stream to its end in 1024-character chunks using the platform default charset. It
	 * returns null for a null stream or a read error. On success the stream is left open for the
	 * caller to close.
	 */
	public static String readStream(InputStream is) {
        if (is == null) {
            return null;
        }
		InputStreamReader in = new InputStreamReader(is);
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[1024];
		try {
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
		} catch (IOException e) {
            LogUtil.logCaughtException("HttpsNet.inputStreamToString", "读取响应内容失败  "+Global.getStackTraceText(e));
			// Streams are closed only when reading fails
			if (is != null) {
				try {
					is.close();
				} catch (IOException closeError) {
                    LogUtil.logCaughtException("HttpsNet.inputStreamToString", "关闭inputStream失败  " + Global.getStackTraceText(e));
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException closeError) {
                    LogUtil.logCaughtException("HttpsNet.inputStreamToString", "关闭inputStreamReader失败  " + Global.getStackTraceText(e));
				}
			}
			return null;
		}
		return sb.toString();
	}

	public NetResponseBean execute() {
		responseBean = new NetResponseBean();
		responseBean.setReturnType(ReturnType.Error);
		String url = requestBean.getUrl();
		// Unlike the plain HTTP sender, this encodes both keys and values. Empty values are
		// skipped, and the trailing & is removed.
		if (requestBean.getParameters() != null && requestBean.getParameters().size() > 0) {
			StringBuilder sb = new StringBuilder(requestBean.getUrl());
			if (sb.indexOf("?") < 0) {
				sb.append("?");
			}
			HashMap<String, String> param = requestBean.getParameters();
			for (String key : param.keySet()) {
				if (!StringUtil.isEmptyString(param.get(key))) {
					sb.append(encodeParam(key)).append("=").append(encodeParam(param.get(key))).append("&");
				}
			}
			sb.deleteCharAt(sb.length() - 1);
			url = sb.toString();
		}
        LogUtil.info("HttpsNet.doGetRequest", "url = " + url);
		String response = "";
		HttpsURLConnection httpsConn = null;
		try {
			//HTTPS Get
			URL requestUrl = new URL(url);
	        TrustManager[] tm = { new PubKeyTrustManager() };
	        SSLContext sslContext = SSLContext.getInstance("TLS");
	        sslContext.init(null, tm, null);
	        httpsConn = (HttpsURLConnection) requestUrl.openConnection();
	        httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
	        httpsConn.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	        httpsConn.setRequestMethod("GET");
	        httpsConn.setDoInput(true);
	        httpsConn.setDoOutput(true);
	        httpsConn.connect();
	        InputStream is = httpsConn.getInputStream();
	        try {
	            response = readStream(is);
	        } finally {
	            // Closed here because readStream closes the stream only when reading fails.
	            is.close();
	        }
			responseBean.setResponseString(response);
			// A null from readStream keeps the Error result even though no exception was raised.
			if (response != null) {
				responseBean.setReturnType(ReturnType.Success);
			}
		} catch (Exception e) {
			// Only these two exception types set Error_Timeout; everything else stays Error.
			if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
				responseBean.setReturnType(ReturnType.Error_Timeout);
			}
			StringBuilder sb = new StringBuilder();
			if (requestBean == null) {
				sb.append("netRequestBean is null.").append("\n");
			} else {
				sb.append("url:").append(requestBean.getUrl()).append("\n");
				sb.append("request parameter:").append(requestBean.getParametersString()).append("\n");
			}
			if (StringUtil.isEmptyString(response)) {
				sb.append("responseString is null.").append("\n");
			} else {
				sb.append("responseString:").append(response).append("\n");
			}
			sb.append(Global.getStackTraceText(e));
            LogUtil.logCaughtException("HttpsNet.request", sb.toString());
		} finally {
			// Releases the connection on both success and failure.
			if (httpsConn != null) {
				httpsConn.disconnect();
			}
		}
		return responseBean;

	}
}
