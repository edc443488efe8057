/*
 * Parses sid, etype, key and expire from JSON text. The field defaults ("" and -1) match what
 * optString and optInt return for missing keys.
 */
package com.getui.gysdk.net.response;

import android.text.TextUtils;

import org.json.JSONObject;

public final class SessionResponse {
    public String sid = "";
    public String eType = "";
    public String key = "";
    public int expire = -1;

    public static SessionResponse parse(String jsonData) {
        SessionResponse response = new SessionResponse();
        if (TextUtils.isEmpty(jsonData)) {
            return response;
        }
        String sid;
        String etype;
        String key;
        int expire;
        try {
            JSONObject obj = new JSONObject(jsonData);
            sid = obj.optString("sid", "");
            etype = obj.optString("etype", "");
            key = obj.optString("key", "");
            // optInt also returns -1 when expire is present but not numeric. A value beyond int
            // range is narrowed by the JSON library.
            expire = obj.optInt("expire", -1);

            response.key = key;
            response.sid = sid;
            response.eType = etype;
            // All four fields are assigned together only after every read succeeds, so a parse
            // failure keeps every default.
            response.expire = expire;
        } catch (Exception e) {
        }
        return response;
    }
}
