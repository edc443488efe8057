/*
 * Serializes the current gyuid and the nested base info as the JSON body of a register call.
 */
package com.getui.gysdk.net.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterRequest extends BaseRequest {

    public BaseInfo baseInfo;
    public String gyuid = "";


    public final String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("gyuid", gyuid);
            // Only JSONException is caught, so a null baseInfo throws NullPointerException out of
            // toJson.
            obj.put("baseInfo", baseInfo.toJson());
        } catch (JSONException e) {
        }
        return obj.toString();
    }
}
