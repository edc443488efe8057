/*
 * Plain holder for the current device's identifiers, SIM data, screen size and a nested BuildInfo,
 * filled in by InfoCollector. toJson merges the per-slot and default telephony values into arrays.
 * toString prints a subset of fields followed by the BuildInfo dump. Empty strings and -1 mark
 * values that were not collected.
 */
package com.getui.gysdk.device.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceInfo {

    // device id
    public String gtDid = "";              // 设备唯一标识
    /**
     * Read only by toString.
     */
    private String adid = "";
    String androidId = "";              // 安卓id
    String mac = "";                    // mac 地址
    String serialNo = "";               // 硬件序列号
    String manufacturer = "";           // 制造商
    String model = "";                  // 手机型号
    String osRelease = "";              // 系统版本
    /**
     * Stays -1 until InfoCollector fills it, as do the two slot fields below.
     */
    int sdkInt = -1;                    // sdk 版本

    // network
    public String imeiDefault = "";      // 网络的 imei
    String imsiDefault = "";             // imsi
    /**
     * Private, and nothing in this class assigns it, so it keeps its empty default; toJson uses it
     * only as a fallback.
     */
    private String iccidDefault = "";       // 发 sim 卡的标识
    String iccid1 = "";                 // sim 卡1
    String iccid2 = "";                 // sim 卡2
    String imei1 = "";                  // 卡1 imei
    String imei2 = "";                  // 卡2 imei
    String imsi1 = "";                  // 卡1 imsi
    String imsi2 = "";                  // 卡2 imsi
    /**
     * Slot values come from getSimIdForSlot and are then passed to the per-slot IMSI and ICCID
     * lookups.
     */
    int simSlot1 = -1;                   // 卡1 插槽
    int simSlot2 = -1;                   // 卡2 插槽
    /**
     * InfoCollector stores the result of getBluetoothName here.
     */
    String networkInfo = "";            // 网络信息

    // hardware
    BuildInfo buildInfo;                 // Build信息

    int screenHeight;                   // 屏幕高
    int screenWidth;                    // 屏幕宽

    // other property
    long timestamp = 0;                 // 时间戳

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("gtDid = ").append(gtDid).append("\n");
        sb.append("timestamp = ").append(timestamp).append("\n");

        sb.append("imei = ").append(imeiDefault).append("\n");
        sb.append("imsi = ").append(imsiDefault).append("\n");

        sb.append("model = ").append(model).append("\n");
        sb.append("androidId = ").append(androidId).append("\n");

        sb.append("adid = ").append(adid).append("\n");

        sb.append("screenH = ").append(screenHeight).append("\n");
        sb.append("screenW = ").append(screenWidth).append("\n");

        sb.append("*********************************").append("\n");
        sb.append(buildInfo.toString());

        return sb.toString();
    }

    /**
     * Each of imei, imsi and iccid becomes an array of the non-empty slot values, falling back to
     * the default value only when both slots are empty. Example: imei1 "A", imei2 empty and
     * imeiDefault "D" give ["A"]. With both slots empty the result is ["D"], and with all three
     * empty an empty array is sent.
     */
    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        // imei
        org.json.JSONArray jsonarrayImei = new org.json.JSONArray();
        if (!TextUtils.isEmpty(imei1)) {
            jsonarrayImei.put(imei1);
        }
        if (!TextUtils.isEmpty(imei2)) {
            jsonarrayImei.put(imei2);
        }
        if (jsonarrayImei.length() <= 0 && !TextUtils.isEmpty(imeiDefault)) {
            jsonarrayImei.put(imeiDefault);
        }

        // imsi
        org.json.JSONArray jsonarrayImsi = new org.json.JSONArray();
        if (!TextUtils.isEmpty(imsi1)) {
            jsonarrayImsi.put(imsi1);
        }
        if (!TextUtils.isEmpty(imsi2)) {
            jsonarrayImsi.put(imsi2);
        }
        if (jsonarrayImsi.length() <= 0 && !TextUtils.isEmpty(imsiDefault)) {
            jsonarrayImsi.put(imsiDefault);
        }

        //iccid1
        org.json.JSONArray jsonarrayIccid = new org.json.JSONArray();
        if (!TextUtils.isEmpty(iccid1)) {
            jsonarrayIccid.put(iccid1);
        }
        if (!TextUtils.isEmpty(iccid2)) {
            jsonarrayIccid.put(iccid2);
        }
        if (jsonarrayIccid.length() <= 0 && !TextUtils.isEmpty(iccidDefault)) {
            jsonarrayIccid.put(iccidDefault);
        }

        try {
            jsonObject.put("androidId", androidId);
            jsonObject.put("mac", mac);
            // Screen sizes are sent as strings, so 1080 becomes "1080".
            jsonObject.put("sh", String.valueOf(screenHeight));
            jsonObject.put("sw", String.valueOf(screenWidth));

            jsonObject.put("imei", jsonarrayImei);
            jsonObject.put("imsi", jsonarrayImsi);
            jsonObject.put("iccid", jsonarrayIccid);

            jsonObject.put("build", buildInfo.toJson());
        } catch (Exception e) {
        }

        return jsonObject;
    }
}
