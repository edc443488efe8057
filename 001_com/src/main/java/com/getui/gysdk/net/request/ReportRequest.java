/*
 * Builds a signed report body from a CheckBuilder. create copies the appid from the builder, keeps
 * the gyuid and stamps the current time, so no separate setTimestamp call is needed. toJson copies
 * the builder's account, contact, credential, device and behaviour fields under data, then adds
 * appid, gyuid, timestamp and sign at the top level.
 */
package com.getui.gysdk.net.request;

import com.getui.gysdk.CheckBuilder;

import org.json.JSONObject;

/**
 * 上报 请求集合
 */
public final class ReportRequest extends SignedRequest {

    private String appid;
    private String gyuid;
    private CheckBuilder checkBuilder;

    /**
     * A null checkBuilder throws at getAppid(), before any object is returned.
     */
    public static ReportRequest create(String gyuid, CheckBuilder checkBuilder) {

        ReportRequest reportRequest = new ReportRequest();
        reportRequest.checkBuilder = checkBuilder;
        reportRequest.appid = checkBuilder.getAppid();
        reportRequest.gyuid = gyuid;
        reportRequest.setTimestamp(System.currentTimeMillis());
        return reportRequest;
    }


    /**
     * 生成请求json
     *
     * @return json
     */
    public final String toJson() {
        // data is built and attached before the common fields. If any getter throws, the catch
        // returns whatever was put so far, which here is an empty object.
        JSONObject json = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            //独有参数
            data.put("account", checkBuilder.getAccount());
            data.put("email", checkBuilder.getEmail());
            data.put("pn", checkBuilder.getPn());
            data.put("pwd", checkBuilder.getPwd());
            data.put("nickName", checkBuilder.getNickName());
            data.put("registerTime", checkBuilder.getRegisterTime());
            data.put("runEnv", checkBuilder.getRunEnv());

            data.put("moveCount", checkBuilder.getMoveCount());
            data.put("clickCount", checkBuilder.getClickCount());

            data.put("keyCount", checkBuilder.getKeyCount());
            data.put("operatingTime", checkBuilder.getOperatingTime());

            data.put("loginTime", checkBuilder.getLoginTime());
            data.put("ip", checkBuilder.getIp());

            data.put("appVer", checkBuilder.getAppVer());
            data.put("mac", checkBuilder.getMac());

            data.put("imei", checkBuilder.getImei());
            data.put("imsi", checkBuilder.getImsi());

            data.put("referrer", checkBuilder.getReferrer());
            data.put("userAgent", checkBuilder.getUserAgent());

            data.put("xForwardFor", checkBuilder.getxForwardFor());
            data.put("result", checkBuilder.getResult());

            data.put("reason", checkBuilder.getReason());
            data.put("loginType", checkBuilder.getLoginType());
            // Getters that return null drop their key from data, because org.json removes keys put
            // with null.
            json.put("data", data);

            //通用参数
            json.put("appid", appid);
            json.put("gyuid", gyuid);
            json.put("timestamp", timestamp);
            json.put("sign", getSign());
        } catch (Exception e) {
        }
        return json.toString();
    }
}
