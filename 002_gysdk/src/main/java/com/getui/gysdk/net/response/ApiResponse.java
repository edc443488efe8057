/*
 * Parses an errno, data and errmsg envelope from JSON text.
 */
package com.getui.gysdk.net.response;

import android.text.TextUtils;

import org.json.JSONObject;

public final class ApiResponse {
    public int errno;
    public String data;
    public String errMsg;

    public static ApiResponse parse(String jsonData) {
        ApiResponse response = new ApiResponse();
        if (TextUtils.isEmpty(jsonData)) {
            // Empty or null input leaves errno at 0 and data and errMsg null. Malformed JSON gives
            // the same result, because the fields are assigned only after every read succeeds.
            return response;
        }
        String data;
        String errmsg;
        int code;
        try {
            JSONObject obj = new JSONObject(jsonData);
            errmsg = obj.optString("errmsg", "");
            data = obj.optString("data", "");
            // A missing or non-numeric errno becomes -1, which is distinct from the default 0.
            code = obj.optInt("errno", -1);
            response.data = data;
            response.errno = code;
            response.errMsg = errmsg;
        } catch (Exception e) {
        }
        return response;
    }
    
}
