/*
 * Extends the envelope by parsing its data string for level and the riskType array, which is kept
 * as JSON text. riskType is read with getJSONArray, so a missing or non-array value throws, the
 * exception is caught, and riskType stays null.
 */
package com.getui.gysdk.net.response;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 风险校验返回数据
 */
public final class RiskResponse extends Response {

    private String level;
    private String riskType;

    //返回的参数
    public RiskResponse(String data) {
        super(data);
        if (TextUtils.isEmpty(this.data)) return;
        try {

            JSONObject json = new JSONObject(this.data);
            this.level = json.optString("level", "");//等级
            this.riskType = json.getJSONArray("riskType").toString();//风险标签

        } catch (Exception e) {
        }
    }
}
