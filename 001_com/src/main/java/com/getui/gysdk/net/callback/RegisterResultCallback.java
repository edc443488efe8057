/*
 * Handles the reply to the first registration request. A result of 29001 or 29002 stores the
 * returned gyuid and cid and the local time in SdkContext. It may then start a pre-login through
 * CmccAuthnBridge with the returned app id and key, and finally runs the pending action, if one
 * was given. Any other result is logged, and 40009 also clears the stored registration info.
 * Exceptions during parsing or handling are reported through ErrorReporter with code 10008.
 */
package com.getui.gysdk.net.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.getui.gysdk.core.ErrorReporter;
import com.getui.gysdk.core.EventReporter;
import com.getui.gysdk.core.SdkContext;
import com.getui.gysdk.http.HttpCallback;
import com.getui.gysdk.task.PendingAction;
import com.getui.gysdk.util.Logger;
import com.getui.gysdk.util.SimUtil;
import com.getui.gysdk.net.response.VerifyResponse;
import com.getui.gysdk.umc.CmccAuthnBridge;
import com.getui.gysdk.umc.UmcListener;

import org.json.JSONObject;

/**
 * 第一次注册 请求服务回调
 */
public final class RegisterResultCallback extends HttpCallback {

    /**
     * Optional follow-up that runs only after a successful registration; it is null when the
     * no-argument constructor is used.
     */
    PendingAction listener;

    public RegisterResultCallback() {
        this(null);
    }

    public RegisterResultCallback(PendingAction listener) {
        this.listener = listener;
    }

    /**
     * Left empty, so transport exceptions are neither reported nor rethrown by this callback.
     */
    @Override
    public final void onError(Exception e) {
    }


    @Override
    public final void onFailed(int code) {
        // Wraps the base handling so that anything it throws stays inside this callback.
        try {
            super.onFailed(code);
        } catch (Exception e1) {
        }
    }

    @Override
    public final void onSuccess(String response) {
        try {
            VerifyResponse registerResponse = VerifyResponse.parseInit(response);
            if (registerResponse.result == 29002 || registerResponse.result == 29001) {

                //注册app成功
                EventReporter.report("10110");
                SdkContext.setGyuid(registerResponse.gyuid);
                // The registration time comes from the device clock when the reply is handled, not
                // from the server.
                SdkContext.setRegisterTime(System.currentTimeMillis());
                SdkContext.setCid(registerResponse.cid);
                Logger.log("register info success");
                // Pre-login runs only when the reply sets isUseUMC and carries both uAppId and
                // uAppKey. Any Throwable from this block is swallowed, so the pending action below
                // still runs.
                if (registerResponse.useUmc) {
                    try {

                        if (!TextUtils.isEmpty(registerResponse.uAppId) && !TextUtils.isEmpty(registerResponse.uAppKey)) {
                            //上报初始化日志
                            EventReporter.report("11000");
                            CmccAuthnBridge.getInstance(SdkContext.getContext());
                            CmccAuthnBridge.preLogin(registerResponse.uAppId, registerResponse.uAppKey, new UmcListener() {
                                @Override
                                public final void onGetTokenComplete(JSONObject jsonObject) {

                                    // Success is detected by the substring 103000 anywhere in the
                                    // JSON text. Any other reply clears every entry in the SimUtil
                                    // preferences with a synchronous commit.
                                    if (jsonObject.toString().contains("103000")) {
                                        //上报 初始化成功日志
                                        EventReporter.report("11001");
                                    } else {
                                        Context context = SdkContext.getContext();
                                        try {
                                            SharedPreferences.Editor editor = SimUtil.getPreferences(context).edit();
                                            editor.clear();
                                            editor.commit();
                                        } catch (Exception e) {
                                        }

                                    }
                                }
                            });

                        }
                    } catch (Throwable ex) {
                    }
                }
                // Reached on every successful registration, whether the pre-login branch was
                // skipped, ran or threw.
                if (listener != null) {
                    listener.execute();
                }
            } else {
                // Only 40009 changes stored state here; every other unexpected result is just
                // logged.
                if (registerResponse.result == 40009) {
                    SdkContext.clearRegisterInfo();
                }
                Logger.log("result = " + registerResponse.result + " msg = " + registerResponse.msg);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().onResult(10008, "\u672a\u77e5\u9519\u8bef");
        }
    }
}
