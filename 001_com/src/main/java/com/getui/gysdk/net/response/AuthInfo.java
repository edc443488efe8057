/*
 * Parses an auth reply into sid, etype, key and expire. The fields start as empty strings and -1,
 * so null, empty or malformed input and missing keys all give the same defaults. optString also
 * turns non-string values into their text form.
 */
package com.getui.gysdk.net.response;

import android.text.TextUtils;

import org.json.JSONObject;

public final class AuthInfo {
    public String sid = ""; // 请求 id
    public String etype = ""; // 返回值类型
    public String key = ""; // 秘钥
    public int expire = -1; // 失效时间

    public static AuthInfo parse(String string) {
        AuthInfo authInfo = new AuthInfo();
        if (TextUtils.isEmpty(string)) {
            return authInfo;
        }
        try {
            JSONObject json = new JSONObject(string);
            String sid = json.optString("sid", "");
            String etype = json.optString("etype", "");
            String key = json.optString("key", "");
            int expire = json.optInt("expire", -1);
            authInfo.key = key;
            authInfo.sid = sid;
            authInfo.etype = etype;
            authInfo.expire = expire;
        } catch (Exception e) {
        }
        return authInfo;
    }
}
