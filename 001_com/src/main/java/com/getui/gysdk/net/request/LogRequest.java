/*
 * Builds the signed JSON body of a log upload: timestamp, sign and gyuid at the top level, with
 * the log array nested under data. setTimestamp must be called first, because the sign is computed
 * from the timestamp.
 */
package com.getui.gysdk.net.request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志 请求集合
 */
public final class LogRequest extends SignedRequest {


    public String gyuid;
    public JSONArray log;

    /**
     * 生成请求json
     * @return json
     */
    public final String toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            //独有参数
            data.put("log", log);

            json.put("timestamp", timestamp);
            json.put("sign",getSign());
            json.put("gyuid", gyuid);
            json.put("data", data);
        } catch (Exception e) {
        }
        return json.toString();
    }
}
