/*
 * Request outcome callback; subclasses must implement onSuccess, and reportException maps any
 * exception onto onFailure with the generic exception code.
 */
package com.getui.gysdk.net;

import com.getui.gysdk.GYManager;

/**
 *
 * 请求回调
 */
public abstract class HttpCallback {
    public abstract void onSuccess(String result);

    public void onFailure(int errorCode, String errorMsg) {
    }

    public void reportException(Exception e) {
        onFailure(GYManager.MSG.EXCEPTION, GYManager.MSG.EXCEPTION_MSG);
    }
}
