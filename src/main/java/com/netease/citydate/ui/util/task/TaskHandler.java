/*
 * Turns a finished-request message into callback calls on the Handler's thread. The message Bundle
 * holds a BizType name under "bizType" and a ReturnType name under "returnType"; both are parsed
 * with valueOf. Every outcome except success shows a toast, then the matching callback and
 * onResult receive the same Bundle. Any exception is caught and logged together with whatever
 * request and response beans the Bundle holds, so nothing propagates out of handleMessage.
 */
package com.netease.citydate.ui.util.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.netease.citydate.R;
import com.netease.citydate.login.BizType;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ResultType;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;

/**
 * 功能描述：UI处理器
 */
public class TaskHandler extends Handler {
    /**
     * 回调接口.
     */
    private TaskCallback listener;

    /**
     * Shows user-facing text. Only the constructor assigns it, binding it to Global.showToast.
     */
    private ToastListener toaster;

    /**
     * 功能描述：使用给定的参数创建处理器
     *
     * @param listener 回调接口
     */
    public TaskHandler(TaskCallback listener) {
        // The listener is not null-checked. A null listener only fails inside handleMessage, where
        // the exception is caught and logged.
        this.listener = listener;
        this.toaster = new ToastListener() {
            @Override
            public void show(String text) {
                Global.showToast(text);
            }
        };
    }

    /**
     * 功能描述：处理收到的消息
     *
     * @param msg 消息
     */
    @Override
    public void handleMessage(Message msg) {
        BizType bizType;
        ReturnType returnType;
        Bundle data;
        try {
            data = msg.getData();
            // valueOf throws NullPointerException for a missing key and IllegalArgumentException
            // for an unknown name. Both land in the catch below, so no callback runs for such a
            // message.
            bizType = BizType.valueOf(data.getString("bizType"));
            returnType = ReturnType.valueOf(data.getString("returnType"));
            // One of onSuccess, onCancel or onError runs first, then onResult. If that first
            // callback throws, onResult is skipped.
            if (returnType == ReturnType.Success) {
                listener.onSuccess(bizType, data);
            } else if (returnType == ReturnType.Cancel) {
                LogUtil.info("UITaskHandler.handleMessage", "net request cancel!");
                toaster.show("请求取消!");
                listener.onCancel(bizType, data);
            } else if (returnType == ReturnType.Error_Timeout) {
                LogUtil.info("UITaskHandler.handleMessage", "net request time out!");
                toaster.show("请求超时，请检查网络！");
                listener.onError(bizType, data);
            } else {
                // Every remaining ReturnType, No_Connection included, is reported through
                // onError.
                LogUtil.info("UITaskHandler.handleMessage", "net request fail!");
                // A lost connection shows the text from the no_connection string resource; any
                // other failure shows the fixed retry message.
                if(returnType == ReturnType.No_Connection) {
                    String text = Global.getResources().getString(R.string.no_connection);
                    toaster.show(text);
                } else {
                    toaster.show("请求失败，请稍后再试！");
                }
                listener.onError(bizType, data);
            }
            listener.onResult(returnType, bizType, data);
        } catch (Exception exCatch) {
            // Builds the diagnostic text step by step and stops at the first missing piece,
            // checking in this order: msg, its Bundle, the response bean, then the request bean.
            StringBuilder sbError = new StringBuilder();
            if (msg == null) {
                sbError.append("parameter msg is null.\n");
            } else {
                data = msg.getData();
                if (data == null) {
                    sbError.append("msg.getData() is null.\n");
                } else {
                    sbError.append("bizType:").append(data.getString("bizType")).append("\n");
                    sbError.append("returnType:").append(data.getString("returnType")).append("\n");
                    NetResponseBean netResponseBean = (NetResponseBean) data.getSerializable("netResponseBean");
                    if (netResponseBean == null) {
                        sbError.append("netResponseBean is null.\n");
                    } else {
                        NetRequestBean netRequestBean = (NetRequestBean) data.getSerializable("netRequestBean");
                        if (netRequestBean == null) {
                            sbError.append("netRequestBean is null.\n");
                        } else {
                            sbError.append("request parameter:").append(netRequestBean.getParametersString()).append("\n");
                            // For string results the response text is logged; for any other result
                            // type only the number of elements in responseData is logged.
                            if (ResultType.String == netRequestBean.getResultDataType()) {
                                if (StringUtil.isEmptyText(netResponseBean.getResponseString())) {
                                    sbError.append("responseString is null.\n");
                                } else {
                                    sbError.append("responseString:").append(netResponseBean.getResponseString()).append("\n");
                                }
                            } else {
                                if (netResponseBean.getResponseData() == null) {
                                    sbError.append("responseData is null.\n");
                                } else {
                                    sbError.append("responseData.length:").append(netResponseBean.getResponseData().length).append("\n");
                                }
                            }
                        }
                    }
                }
            }
            // The stack trace always comes last, after whatever context could be gathered.
            sbError.append(Global.getStackTraceText(exCatch));
            LogUtil.logCaughtException("UITaskHandler.handleMessage", sbError.toString());
        }
    }

    /**
     * Single-method hook for showing text. The handler's own instance wraps Global.showToast.
     */
    public interface ToastListener {
        void show(String text);
    }
}
