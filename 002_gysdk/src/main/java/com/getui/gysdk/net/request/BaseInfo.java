/*
 * Gathers the app id, the device id, app info and device info that every request body nests under
 * "baseInfo". create only copies references. It takes deviceId from deviceInfo.gtDid.
 */
package com.getui.gysdk.net.request;

import com.getui.gysdk.device.model.AppInfo;
import com.getui.gysdk.device.model.DeviceInfo;

import org.json.JSONObject;

public final class BaseInfo {
    private String appId;

    private AppInfo appInfo;
    private DeviceInfo device;
    private String deviceId;

    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // With org.json, putting a null value leaves that key out. If appInfo is null, the
            // exception thrown here also skips "device", while "deviceId" and "appid" are already
            // in.
            obj.put("deviceId", deviceId);
            obj.put("appid", appId);

            obj.put("appInfo", appInfo.toJson());
            obj.put("device", device.toJson());
        } catch (Exception e) {
        }
        return obj;
    }

    public static BaseInfo create(String appid, DeviceInfo deviceInfo, AppInfo appInfo) {
        BaseInfo params = new BaseInfo();
        try {
            params.appId = appid;
            params.appInfo = appInfo;
            params.device = deviceInfo;
            // A null deviceInfo throws here, after the other three fields are set, so deviceId
            // stays null.
            params.deviceId = deviceInfo.gtDid;
        } catch (Exception e) {
        }
        return params;
    }

}
