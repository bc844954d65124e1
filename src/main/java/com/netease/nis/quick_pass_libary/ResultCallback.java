package com.netease.nis.quick_pass_libary;

/**
 * 结果回调接口
 */
public interface ResultCallback {

    /**
     * 异常回调
     *
     * @param code  错误码
     * @param error 错误信息
     */
    void onError(int code, String error);

    /**
     * 成功回调
     * @param token 返回的参数
     */
    void onSuccess(String token);
}
