package com.netease.citydate.ui.util.task;

import android.os.Bundle;

import com.netease.citydate.login.BizType;
import com.netease.citydate.network.ReturnType;

/**
 * 功能描述：处理结果监听接口
 */
public interface TaskCallback {
    /**
     * 功能描述：处理成功
     *
     * @param bizType 业务类型
     * @param data    参数
     */
    void onSuccess(BizType bizType, Bundle data);

    /**
     * 功能描述：处理失败
     *
     * @param bizType 业务类型
     * @param data    参数
     */
    void onError(BizType bizType, Bundle data);

    /**
     * 功能描述：取消
     *
     * @param bizType 业务类型
     * @param data    参数
     */
    void onCancel(BizType bizType, Bundle data);

    /**
     * 功能描述：结果
     *
     * @param returnType 返回类型
     * @param bizType    业务类型
     * @param data       参数
     */
    void onResult(ReturnType returnType, BizType bizType, Bundle data);
}
