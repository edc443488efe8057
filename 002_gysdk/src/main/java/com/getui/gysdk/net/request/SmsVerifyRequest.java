/*
 * Serializes a manually entered SMS code, its source type, the phone number, the gyuid and the
 * base info as JSON.
 */
package com.getui.gysdk.net.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class SmsVerifyRequest extends BaseRequest {

    public String smsCode;//短信验证码
    public String srcType;
    public String pn;
    public String gyuid;

    public BaseInfo baseInfo;


    public final String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("smsCode", smsCode);
            obj.put("srcType", srcType);
            obj.put("gyuid", gyuid);
            obj.put("pn", pn);
            // baseInfo must be set: a NullPointerException here is not caught by the JSONException
            // handler.
            obj.put("baseInfo", baseInfo.toJson());

        } catch (JSONException e) {
            return obj.toString();
        }
        return obj.toString();
    }
}
