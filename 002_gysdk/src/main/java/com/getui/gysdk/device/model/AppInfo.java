/*
 * Holds the running app's package name, version, SDK label and signatures, filled in by
 * InfoCollector.getAppInfo, and renders them as readable text or as a JSON object.
 */
package com.getui.gysdk.device.model;

import java.util.Arrays;

import org.json.JSONObject;

public final class AppInfo {
    String packageName;
    String appName;
    String versionName;
    int versionCode;
    private float[] gps;
    String sdkVersion;
    String signatures;


    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(" appName = ").append(appName).append("\n");
        sb.append(" packageName = ").append(packageName).append("\n");
        sb.append(" versionName = ").append(versionName).append("\n");
        sb.append(" versionCode = ").append(versionCode).append("\n");
        sb.append(" gps = ").append(Arrays.toString(gps)).append("\n");

        return sb.toString();
    }

    /**
     * gps is left out of the JSON, and sdkVersion and signatures are left out of toString.
     * versionCode is sent as a string, so 12 becomes "12". A null field leaves its key out, since
     * JSONObject.put drops the mapping for a null value.
     */
    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("appName", appName);
            jsonObject.put("pkgName", packageName);
            jsonObject.put("verCode", String.valueOf(versionCode));
            jsonObject.put("verName", versionName);
            jsonObject.put("sdkVersion", sdkVersion);
            jsonObject.put("signatures", signatures);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
