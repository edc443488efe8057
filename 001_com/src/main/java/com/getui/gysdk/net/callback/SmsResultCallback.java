/*
 * Handles replies to SMS requests and reports the outcome through ErrorReporter, unless type is
 * "2", which suppresses every report. A failure reports 10006, an exception in base handling or
 * parsing reports 10008, and a success reports the server's result, msg and reqId. A result of
 * 40009 clears the stored registration info whatever the type.
 */
package com.getui.gysdk.net.callback;

import com.getui.gysdk.core.ErrorReporter;
import com.getui.gysdk.core.SdkContext;
import com.getui.gysdk.http.HttpCallback;
import com.getui.gysdk.net.response.TemplateResponse;

/**
 * 短信 请求服务回调
 */
public final class SmsResultCallback extends HttpCallback {


    /**
     * Only the value "2" changes behaviour. The no-argument constructor sets an empty string, so
     * reports are sent.
     */
    String type;

    public SmsResultCallback() {
        this.type = "";
    }


    public SmsResultCallback(String type) {
        this.type = type;
    }

    @Override
    public final void onFailed(int i) {
        try {
            super.onFailed(i);
            if (!"2".equals(type)) {
                ErrorReporter.getInstance().onResult(10006, "\u7f51\u7edc\u8bf7\u6c42\u5f02\u5e38");
            }
        } catch (Exception e1) {
            if (!"2".equals(type)) {
                ErrorReporter.getInstance().onResult(10008, "\u672a\u77e5\u9519\u8bef");
            }
        }
    }


    @Override
    public final void onSuccess(String response) {
        try {

            TemplateResponse templateResult = TemplateResponse.parseTemplate(response);
            if (!"2".equals(type)) {
                ErrorReporter.getInstance().onResult(templateResult.result, templateResult.msg, templateResult.reqId);
            }

            // This runs even when reporting is suppressed for type "2".
            if (templateResult.result == 40009) {
                SdkContext.clearRegisterInfo();
            }
        } catch (Exception ignored) {
            if (!"2".equals(type)) {
                ErrorReporter.getInstance().onResult(10008, "\u672a\u77e5\u9519\u8bef");
            }
        }

    }


}
