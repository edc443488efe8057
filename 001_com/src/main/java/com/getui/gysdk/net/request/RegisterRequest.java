/*
 * Builds the signed registration body with gyuid, registerId, timestamp, sign and the nested
 * baseInfo object. gyuid and registerId default to empty strings. A null baseInfo throws at the
 * last put, and the body is returned without baseInfo.
 */
package com.getui.gysdk.net.request;

import org.json.JSONObject;

/**
 * 标识符 请求集合
 */
public final class RegisterRequest extends SignedRequest {

    public BaseRequest baseInfo;
    public String gyuid = "";
    public String registerId = "";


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
            json.put("registerId", registerId);
            json.put("timestamp", timestamp);
            json.put("sign", getSign());

            //独有参数
            json.put("baseInfo", baseInfo.toJson());

        } catch (Exception e) {
        }

        return json.toString();
    }
}
