/*
 * Serializes a verification request: its type, phone number, country code, SMS type, gyuid and
 * base info, as a JSON string.
 */
package com.getui.gysdk.net.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerifyRequest extends BaseRequest {

    public String type;
    public String pn;
    public String country; //国家区号
    public String gyuid;
    public String smsType;

    public BaseInfo baseInfo;

    public final String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put("pn", pn);
            obj.put("country", country);
            obj.put("gyuid", gyuid);
            obj.put("smsType", smsType);
            // baseInfo must be non-null. Only JSONException is caught, so the NullPointerException
            // from a null baseInfo escapes.
            obj.put("baseInfo", baseInfo.toJson());
        } catch (JSONException e) {
        }
        return obj.toString();
    }
}
