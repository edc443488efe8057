/*
 * Parses a result, msg and data envelope from JSON text. Empty or malformed input leaves result 0
 * and the strings null.
 */
package com.getui.gysdk.net.response;

import android.text.TextUtils;

import org.json.JSONObject;

public final class ResultResponse {
    public String msg;
    public String data;
    public int result;

    public static ResultResponse parse(String jsonData) {
        ResultResponse response = new ResultResponse();
        if (TextUtils.isEmpty(jsonData)) {
            return response;
        }
        String data;
        String errmsg;
        int code;
        try {
            JSONObject obj = new JSONObject(jsonData);
            errmsg = obj.optString("msg", "");
            data = obj.optString("data", "");
            // A missing or non-numeric result becomes -1, so -1 means the key was absent and 0
            // means the input could not be read.
            code = obj.optInt("result", -1);
            response.data = data;
            response.result = code;
            response.msg = errmsg;
        } catch (Exception ignored) {
        }
        return response;
    }
}
