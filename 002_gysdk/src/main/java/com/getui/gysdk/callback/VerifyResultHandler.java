/*
 * Handles the reply to a verification request. After parsing, the server result is broadcast, and
 * the SMS template carried in data is stored in SdkConfig so SmsCodeManager can match incoming
 * messages against it. BI_NOT_PASS_SMS_SEND_FAILED also stops SMS listening, and GYUID_INVALID
 * clears the stored gyuid. Parse errors and transport failures end in an OBTAIN_ERROR broadcast.
 */
package com.getui.gysdk.callback;

import com.getui.gysdk.GYManager;
import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.net.HttpCallback;
import com.getui.gysdk.net2.AuthManager;
import com.getui.gysdk.net.response.ResultResponse;
import com.getui.gysdk.net.response.TemplateResponse;
import com.getui.gysdk.sms.SmsCodeManager;

/**
 * 校验结果处理类
 */
public final class VerifyResultHandler extends HttpCallback {

    @Override
    public final void onSuccess(String result) {
        try {
            ResultResponse response = ResultResponse.parse(result);
            AuthManager.sendBroadcast(response.result, response.msg);
            if(response.result == GYManager.MSG.BI_NOT_PASS_SMS_SEND_FAILED){
            	SmsCodeManager.stop();
            }
            // If this parse throws, the catch sends an OBTAIN_ERROR broadcast after the result
            // broadcast already sent, and the gyuid check below is skipped.
            String smsTemplate = TemplateResponse.parse(response.data).template;
            SdkConfig.setSmsTemplate(smsTemplate);
            if (response.result == GYManager.MSG.GYUID_INVALID) {
                SdkConfig.clearGyuid();
            }
        } catch (Exception e) {
            AuthManager.sendBroadcast(GYManager.MSG.OBTAIN_ERROR, GYManager.MSG.OBTAIN_ERROR_MSG);
        }
    }

    @Override
    public final void onFailure(int statusCode, String msg) {
        try {
            super.onFailure(statusCode, msg);
            AuthManager.sendBroadcast(statusCode, msg);
        } catch (Exception e) {
            AuthManager.sendBroadcast(GYManager.MSG.OBTAIN_ERROR, GYManager.MSG.OBTAIN_ERROR_MSG);
        }
    }
}
