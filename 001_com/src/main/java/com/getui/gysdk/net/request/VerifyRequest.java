/*
 * Builds the signed verification body carrying type, pn, country, gyuid, smsType, timestamp, sign,
 * the optional ext object and the nested baseInfo. A null string field or a null ext drops its
 * key. A null baseInfo throws at the last put; the catch absorbs it, so the rest of the body is
 * still returned.
 */
package com.getui.gysdk.net.request;

import org.json.JSONObject;

/**
 * 认证 请求集合
 */
public final class VerifyRequest extends SignedRequest {

    public String type;
    public String pn;
    public String country;
    public String gyuid;
    public String smsType;
    public JSONObject ext;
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
            json.put("type", type);
            json.put("pn", pn);
            json.put("country", country);//国家
            json.put("gyuid", gyuid);
            json.put("smsType", smsType);//下发短信类型
            //通用参数
            json.put("timestamp", timestamp);
            json.put("sign", getSign());

            json.put("ext", ext);

            json.put("baseInfo", baseInfo.toJson());
        } catch (Exception e) {
        }
        return json.toString();
    }
}
