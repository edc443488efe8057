/*
 * Parses the outer result, msg and data envelope that the other reply types extend. An empty body
 * leaves result 0 with msg and data null, while a parsed body fills missing keys with -1 and empty
 * strings. data holds the nested payload as text, which subclasses parse again.
 */
package com.getui.gysdk.net.response;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 最外层 基本返回数据
 */
public class Response {
    public int result;// 返回码
    public String msg; // 返回信息
    public String data; // 返回数据

    public static Response parse(String data) {
        return new Response(data);
    }

    protected Response(String data) {

        if (TextUtils.isEmpty(data)) return;
        try {
            JSONObject json = new JSONObject(data);

            String msg = json.optString("msg", "");
            String data_ = json.optString("data", "");
            int result = json.optInt("result", -1);

            this.data = data_;
            this.result = result;
            this.msg = msg;

        } catch (Exception ignored) {
        }
    }

}
