/*
 * Parses a reply with errno, errmsg and data fields. A null or empty body returns errno 0 with
 * null data, while a parsed body that lacks errno gives -1, so 0 and -1 mark different cases.
 * Malformed JSON also keeps the defaults of 0 and null.
 */
package com.getui.gysdk.net.response;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * api返回值
 */
public final class ApiResponse {

    public int errno;    // 返回码
    public String data; // 返回数据
    private String errMsg;// 错误原因

    public static ApiResponse parse(String response) {
        ApiResponse apiResponse = new ApiResponse();

        if (TextUtils.isEmpty(response)) {
            return apiResponse;
        }

        try {
            JSONObject json = new JSONObject(response);
            String errMsg = json.optString("errmsg", "");
            String data = json.optString("data", "");
            int errno = json.optInt("errno", -1);
            apiResponse.data = data;
            apiResponse.errno = errno;
            apiResponse.errMsg = errMsg;
        } catch (Exception e) {
        }
        return apiResponse;
    }
}
