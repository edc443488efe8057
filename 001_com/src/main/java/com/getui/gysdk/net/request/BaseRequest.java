/*
 * Holds the common app and device parameters shared by several signed requests and turns them into
 * the baseInfo JSON object. create copies its arguments and takes deviceId from the DeviceInfo.
 * toJson writes them out with phoneType fixed to android. The umc block appears only when a umc
 * map was given, so the four-argument create never produces it.
 */
package com.getui.gysdk.net.request;

import com.getui.gysdk.data.model.AppInfo;
import com.getui.gysdk.data.model.DeviceInfo;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基础参数请求集 请放入常用参数的基础集合
 */
public final class BaseRequest {

    /**
     * Always null after create; a caller must set it before toJson for sensor data to be sent,
     * because org.json drops a key that is put with a null value.
     */
    public JSONArray sensor;

    private String appid;
    private String deviceId;
    private String cid;
    private boolean hasUmc;
    private Map<String, ?> umc;
    private DeviceInfo device;
    private AppInfo appInfo;

    /**
     * Exceptions are swallowed. For example, a null appInfo stops at appInfo.toJson() and returns
     * the object with umc, deviceId, appid, cid, phoneType and sensor already set, but no appInfo
     * or device.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {

            JSONObject uJson = null;
            if (this.umc != null) {

                uJson = new JSONObject();
                uJson.put("umcData", new JSONObject(umc));
                uJson.put("hasUmc", hasUmc);
                json.put("umc", uJson);
            }

            //通用参数
            json.put("deviceId", this.deviceId);
            json.put("appid", this.appid);
            json.put("cid", this.cid);//cid
            json.put("phoneType", "android");
            //传感器数据
            json.put("sensor", sensor);
            json.put("appInfo", this.appInfo.toJson());
            json.put("device", this.device.toJson());
        } catch (Exception e) {
        }

        return json;
    }

    public static BaseRequest create(String appid, String cid, DeviceInfo device, AppInfo appInfo) {
        return create(appid, cid, device, appInfo, null, false);
    }

    /**
     * A null device throws at device.deviceId. The exception is swallowed, and the returned object
     * keeps appid, cid, appInfo and device, while deviceId, umc and hasUmc stay at their defaults.
     */
    public static BaseRequest create(String appid, String cid, DeviceInfo device, AppInfo appInfo, Map<String, ?> umc, boolean hasUmc) {
        BaseRequest baseRequest = new BaseRequest();
        try {
            baseRequest.appid = appid;
            baseRequest.cid = cid;
            baseRequest.appInfo = appInfo;
            baseRequest.device = device;
            baseRequest.deviceId = device.deviceId;
            baseRequest.umc = umc;
            baseRequest.hasUmc = hasUmc;
            baseRequest.sensor = null;
        } catch (Exception e) {

        }
        return baseRequest;
    }
}
