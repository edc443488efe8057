/*
 * Parses the registration payload inside data: gyuid, cid, the isUseUMC flag, and the uAppId and
 * uAppKey pair. Missing keys give empty strings and false. If data is empty or is not a JSON
 * object, the strings stay null and useUmc stays false, so the registration callback skips its
 * pre-login branch.
 */
package com.getui.gysdk.net.response;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 注册返回数据
 */
public final class VerifyResponse extends Response {

    public String gyuid;
    public String cid;
    public boolean useUmc;
    public String uAppId;
    public String uAppKey;


    public static VerifyResponse parseInit(String data) {
        return new VerifyResponse(data);
    }

    //返回的参数
    private VerifyResponse(String data) {
        super(data);
        if (TextUtils.isEmpty(this.data)) return;
        try {

            JSONObject json = new JSONObject(this.data);


            this.gyuid = json.optString("gyuid", "");
            this.cid = json.optString("cid", "");
            this.useUmc = json.optBoolean("isUseUMC", false);
            this.uAppId = json.optString("uAppId", "");
            this.uAppKey = json.optString("uAppKey", "");

        } catch (Exception e) {
        }
    }

}
