/*
 * Passes the result of an online check to the caller's CheckCallBack. A failure sends on the
 * numeric code with a fixed "check error" message. A success parses the body as a RiskResponse and
 * forwards its result code and raw data string. If the callback is null, both paths end without
 * notifying anyone; the body is still parsed on success.
 */
package com.getui.gysdk.net.callback;

import com.getui.gysdk.CheckCallBack;
import com.getui.gysdk.GYResponse;
import com.getui.gysdk.http.HttpCallback;
import com.getui.gysdk.net.response.RiskResponse;
import com.getui.gysdk.net.response.Response;

/**
 * 在线校验结果
 */
public final class CheckResultCallback extends HttpCallback {

    private CheckCallBack callback;


    public CheckResultCallback(CheckCallBack back) {
        this.callback = back;
    }

    @Override
    public final void onFailed(int i) {
        super.onFailed(i);
        if (callback != null) {
            callback.onFailed(GYResponse.obtain(false, i, "check error"));
        }
    }

    @Override
    public final void onSuccess(String body) {
        Response response = new RiskResponse(body);
        if (callback != null) {
            callback.onSuccess(GYResponse.obtain(true, response.result, response.data));
        }
    }
}
