/*
 * Handles the verify reply. It logs event 10210, reports result, msg and reqId through
 * ErrorReporter, and stores the returned template in SdkContext. Result 90006 also resets
 * DeviceStateHelper, and 40009 clears the registration info. A transport failure reports 10006,
 * and any exception in base handling or parsing reports 10008.
 */
package com.getui.gysdk.net.callback;

import com.getui.gysdk.core.ErrorReporter;
import com.getui.gysdk.core.EventReporter;
import com.getui.gysdk.core.SdkContext;
import com.getui.gysdk.http.HttpCallback;
import com.getui.gysdk.state.DeviceStateHelper;
import com.getui.gysdk.net.response.TemplateResponse;

/**
 * verify 请求服务回调
 */
public final class VerifyResultCallback extends HttpCallback {

    @Override
    public final void onFailed(int i) {
        try {
            super.onFailed(i);
            ErrorReporter.getInstance().onResult(10006, "\u7f51\u7edc\u8bf7\u6c42\u5f02\u5e38");
        } catch (Exception e1) {
            ErrorReporter.getInstance().onResult(10008, "\u672a\u77e5\u9519\u8bef");
        }
    }

    @Override
    public final void onSuccess(String response) {
        try {
            TemplateResponse templateResponse = TemplateResponse.parseTemplate(response);

            //verify 接口返回
            EventReporter.report("10210");
            ErrorReporter.getInstance().onResult(templateResponse.result, templateResponse.msg, templateResponse.reqId);
            int result = templateResponse.result;
            if (result == 90006) {
                DeviceStateHelper.reset();
            }
            // Set for every parsed reply. A body without a data object leaves template null, and
            // that null is stored.
            SdkContext.setTemplate(templateResponse.template);
            if (result == 40009) {
                SdkContext.clearRegisterInfo();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().onResult(10008, "\u672a\u77e5\u9519\u8bef");
        }


    }


}
