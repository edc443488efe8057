/*
 * Clears the cached log store after a log upload succeeds, so uploaded entries are not kept.
 */
package com.getui.gysdk.net.callback;

import com.getui.gysdk.cache.PrefStore;
import com.getui.gysdk.http.HttpCallback;

/**
 * 日志上报结果
 */
public final class LogResultCallback extends HttpCallback {


    @Override
    public final void onSuccess(String body) {

        PrefStore.getInstance().getLogStore().clear();
    }


}
