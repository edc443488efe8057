/*
 * Builds a signed body that reports a umc token: gyuid, sign, timestamp, the token object under
 * umctoken, and the nested baseInfo. A null umcToken leaves its key out. A null baseInfo throws at
 * the last put, and the other keys are already in place.
 */
package com.getui.gysdk.net.request;

import org.json.JSONObject;

/**
 * umc token 上报 请求集合
 */
public final class ReportUmcRequest extends SignedRequest {

    public BaseRequest baseInfo;
    public String gyuid;
    public JSONObject umcToken;

    /**
     * 生成请求json
     *
     * @return json
     */
    public final String toJson() {
        JSONObject json = new JSONObject();
        try {
            //通用参数
            json.put("gyuid", gyuid);
            json.put("sign", getSign());
            json.put("timestamp", timestamp);

            //独有参数
            json.put("umctoken", umcToken);
            json.put("baseInfo", baseInfo.toJson());
        } catch (Exception e) {
        }
        return json.toString();
    }
}
