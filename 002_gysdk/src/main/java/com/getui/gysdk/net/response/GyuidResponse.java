/*
 * Reads the "gyuid" string from JSON text. For empty or malformed input, gyuid stays null, while a
 * missing key gives "".
 */
package com.getui.gysdk.net.response;

import android.text.TextUtils;

import org.json.JSONObject;

public final class GyuidResponse {
    public String gyuid;

    public static GyuidResponse parse(String jsonData) {
        GyuidResponse response = new GyuidResponse();
        if (TextUtils.isEmpty(jsonData)) {
            return response;
        }
        try {
            JSONObject obj = new JSONObject(jsonData);
            response.gyuid = obj.optString("gyuid", "");
        } catch (Exception ignored) {
        }
        return response;
    }
}
