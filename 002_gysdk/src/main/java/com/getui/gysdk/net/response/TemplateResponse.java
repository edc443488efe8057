/*
 * Reads the "template" string from JSON text. For empty or malformed input, template stays null,
 * while a missing key gives "".
 */
package com.getui.gysdk.net.response;

import android.text.TextUtils;

import org.json.JSONObject;

public final class TemplateResponse {
    public String template;

    public static TemplateResponse parse(String jsonData) {
        TemplateResponse response = new TemplateResponse();
        if (TextUtils.isEmpty(jsonData)) {
            return response;
        }
        try {
            JSONObject obj = new JSONObject(jsonData);
            response.template = obj.optString("template", "");
        } catch (Exception ignored) {
        }
        return response;
    }
}
