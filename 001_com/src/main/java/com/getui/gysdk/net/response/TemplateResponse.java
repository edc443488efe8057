/*
 * Parses reqId and template from the envelope's data string. If data is empty or is not a JSON
 * object, both fields stay null. If data parses, any missing key becomes an empty string.
 */
package com.getui.gysdk.net.response;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 请求 id 与模板返回数据
 */
public final class TemplateResponse extends Response {

    public String reqId;
    public String template;

    public static TemplateResponse parseTemplate(String data) {
        return new TemplateResponse(data);
    }

    //返回的参数
    private TemplateResponse(String data) {
        super(data);
        if (TextUtils.isEmpty(this.data)) return;
        try {

            JSONObject json = new JSONObject(this.data);

            this.reqId = json.optString("reqId", "");
            this.template = json.optString("template", "");

        } catch (Exception e) {
        }
    }
}
