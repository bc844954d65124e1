/*
 * Runs one network request on a background thread and posts the outcome to a Handler. Requests
 * marked https are tried over HTTPS first and retried over plain HTTP when that result is not
 * Success. Missing bodies are then normalized. The Message Bundle carries the request bean, the
 * biz type name, the response bean and the return type name.
 */
package com.netease.citydate.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ProtocolType;
import com.netease.citydate.network.ResultType;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.util.StringUtil;

public class RequestThread extends Thread {
	@SuppressWarnings("unused")
	private boolean finished = false;
	private Handler handler;
	private NetRequestBean requestBean;
	private HttpsRequestSender httpsRequest;
	private HttpRequestSender httpRequest;

	public RequestThread(Handler handler, NetRequestBean requestBean) {
		this.handler = handler;
		this.requestBean = requestBean;
	}

	@Override
	public void run() {
		NetResponseBean response;
		if (ProtocolType.https == requestBean.getRequestProtocalType()) {
			httpsRequest = new HttpsRequestSender(requestBean);
			response = httpsRequest.execute();
			if (response.getReturnType() != ReturnType.Success) {
				httpRequest = new HttpRequestSender(requestBean);
				response = httpRequest.execute();
			}
		} else {
			httpRequest = new HttpRequestSender(requestBean);
			response = httpRequest.execute();
		}

		// The receiver never gets a null body: missing data becomes an empty byte array, and a
		// missing or empty string becomes {}, which parses as an empty JSON object.
		if (response == null) {
			response = new NetResponseBean();
			if (requestBean.getResultDataType() == ResultType.Data) {
				response.setResponseData(new byte[]{});
			} else {
				response.setResponseString("{}");
			}
			response.setReturnType(ReturnType.Error);
		} else {
			if (requestBean.getResultDataType() == ResultType.Data) {
				if (response.getResponseData() == null) {
					response.setResponseData(new byte[]{});
				}
			} else {
				if (StringUtil.isEmptyString(response.getResponseString())) {
					response.setResponseString("{}");
				}
			}
		}

		// The beans go in through putSerializable, so NetRequestBean and NetResponseBean must
		// implement Serializable.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putSerializable("netRequestBean", requestBean);
		data.putString("bizType", requestBean.getBizType().name());
		data.putSerializable("netResponseBean", response);
		data.putString("returnType", response.getReturnType().name());
		msg.setData(data);
		handler.sendMessage(msg);

		finished = true;
	}
}
