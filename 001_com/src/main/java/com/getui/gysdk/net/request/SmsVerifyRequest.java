/*
 * Builds the signed SMS-code verification body: smsCode, srcType, gyuid, pn, timestamp and sign,
 * plus the nested baseInfo. The caller sets the public fields and calls setTimestamp first. A null
 * baseInfo drops only the baseInfo key, because the earlier keys are already in place.
 */
package com.getui.gysdk.net.request;

import org.json.JSONObject;

/**
 * 短信验证 请求集合
 */
public final class SmsVerifyRequest extends SignedRequest {

    public String smsCode;
    public String srcType;
    public String gyuid;
    public String pn;
    public BaseRequest baseInfo;

    /**
     * 生成请求json
     *
     * @return json
     */
    public final String toJson() {
        JSONObject json = new JSONObject();
        try {

            //独有参数
            json.put("smsCode", smsCode);//收到的验证码
            json.put("srcType", srcType);//类型
            json.put("gyuid", gyuid);
            json.put("pn", pn);//手机号
            json.put("timestamp", timestamp);
            json.put("sign", getSign());
            //通用参数
            json.put("baseInfo", baseInfo.toJson());

        } catch (Exception e) {
        }
        return json.toString();
    }
}
