package com.getui.gysdk.net;

import android.util.Log;

/**
 *
 * 请求回调
 */
public abstract class HttpCallback {
    public abstract void onSuccess(String result);

    public void onFailure(int errorCode, String errorMsg) {
        new StringBuilder("状态码:").append(errorCode).append("----结果:").append(errorMsg).toString();
    }

    public void reportException(Exception e) {

        StringBuilder errBuilder = new StringBuilder();

        errBuilder.append("exception:").append(Log.getStackTraceString(e)).toString();

        onFailure(10006, "网络请求异常");
    }
}
