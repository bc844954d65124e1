/*
 * Runs one NetRequestBean and delivers a result Bundle to the caller's handler. execute either
 * sends an immediate No_Connection bundle or starts a RequestThread that reports back to
 * dispatchHandler. dispatchHandler forwards only the first message it receives and drops later
 * ones, because busy is never reset. An optional context shows a progress dialog tied to this
 * connector.
 */
package com.netease.citydate.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.netease.citydate.http.NetworkTypeUtil;
import com.netease.citydate.http.RequestThread;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetworkState;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.view.DialogHolder;
import com.netease.citydate.util.LogUtil;

import java.util.concurrent.Semaphore;

/**
 * 网络请求提交器.
 */
public class NetConnector {

    private RequestThread netThread;
    private boolean busy = false;
    private Handler resultHandler;// 调度完成后的消息处理句柄
    private NetRequestBean netRequest;// 网络请求对象
    @SuppressLint("HandlerLeak")
    private Handler dispatchHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg){
            final Message tempMsg = msg;
            Bundle bundle = tempMsg.getData();
            Message morphMsg = new Message();
            morphMsg.setData(bundle);
            try{
                dispatchLock.acquire();
                // 只转发第一条结果
                if(!busy)
                {
                    busy=true;
                    resultHandler.sendMessage(morphMsg);
                }

            }
            catch(InterruptedException e)
            {
                LogUtil.logCaughtException("ConcreteNet.stopNet",
                        "InterruptedException : " + e.getMessage());
            }
            finally
            {
                dispatchLock.release();
            }
        }

    };
    /**
     * Being static, the lock serialises the busy check across all connector instances, with fair
     * ordering.
     */
    private static final Semaphore dispatchLock = new Semaphore(1,true);

    /**
     * 构造器.
     */
    public NetConnector(Context context, Handler resultHandler,
                        NetRequestBean netRequest) {
        this.resultHandler = resultHandler;
        this.netRequest = netRequest;
        if (context != null)
            DialogHolder.show(context, this);
    }

    private void sendNoConnectionResult() {
        Bundle returnValue = new Bundle();
        returnValue.putSerializable("netRequestBean", netRequest);
        // This result goes straight to resultHandler, bypassing dispatchHandler and its busy flag.
        returnValue.putString("returnType", ReturnType.No_Connection.name());
        returnValue.putString("bizType", netRequest.getBizType().name());
        Message msg = new Message();
        msg.setData(returnValue);
        resultHandler.sendMessage(msg);
    }

    /**
     * 发送网络请求.
     */
    public void execute() {
        // The check runs synchronously, so the dialog is dismissed and the no-connection message
        // is queued before execute returns.
        if (NetworkState.NoConnect == NetworkTypeUtil.getNetworkType()) {
            DialogHolder.dismiss();
            // 如果当前网络没有连接，则直接发送 No_Connection.
            sendNoConnectionResult();
        } else {
            // 如果当前网络有连接，则启动网络请求线程.
            netThread = new RequestThread(dispatchHandler,netRequest);
            netThread.start();
        }
    }
}
