/*
 * Snapshot of the android.os.Build constants, copied field by field by InfoCollector, with two
 * renderings: a multi-line text dump and a JSON object with short key names. Fields are
 * package-private so InfoCollector can assign them directly. There is no constructor logic, and
 * nothing validates the values.
 */
package com.getui.gysdk.device.model;

import org.json.JSONObject;

public final class BuildInfo {

    String board;                      // 主板
    String bootloader;                 // 系统启动程序版本号
    String brand;                      // 系统定制商
    String cpuAbi;                     // cpu指令集
    String cpuAbi2;                    // cpu指令集2
    String device;                     // 设备参数
    String display;                    // 构建显示名
    String fingerprint;                // 系统编译指纹
    String hardware;                   // 硬件名称
    String host;                       // 编译主机
    String buildId;                    // 构建id
    String manufacturer;               // 硬件制造商
    String model;                      // 手机型号
    String product;                    // 产品名称
    String serial;                     // 硬件序列号
    String type;                       // 构建类型
    String tags;                       // 描述build的标签
    String user;
    /**
     * Not a Build value: InfoCollector always sets the literal "unknown" here.
     */
    String unknown;
    /**
     * Stays null below API 14, because InfoCollector skips Build.getRadioVersion() there.
     */
    String radioVersion;               // 基带版本
    String versionIncremental;         // 内部构建号
    String versionRelease;             // 当前版本号
    /**
     * String form of the SDK level, taken from the deprecated Build.VERSION.SDK and kept beside
     * the int form below.
     */
    String versionSdk;                 // 版本号
    int versionSdkInt;                 // 版本号
    String versionCodename;            // 开发代号
    /**
     * Holds Build.TIME, the build's timestamp in milliseconds since the epoch.
     */
    long time;                         // 日期时间

    /**
     * Each field goes on its own line as " Build.name = value". A null field prints as "null",
     * because StringBuilder.append writes that text for a null String.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(" Build.brand = ").append(brand).append("\n");
        sb.append(" Build.board = ").append(board).append("\n");
        sb.append(" Build.bootloader = ").append(bootloader).append("\n");
        sb.append(" Build.cpu_abi = ").append(cpuAbi).append("\n");
        sb.append(" Build.cpu_abi2 = ").append(cpuAbi2).append("\n");
        sb.append(" Build.device = ").append(device).append("\n");
        sb.append(" Build.display = ").append(display).append("\n");
        sb.append(" Build.fingerprint = ").append(fingerprint).append("\n");
        sb.append(" Build.hardware = ").append(hardware).append("\n");
        sb.append(" Build.host = ").append(host).append("\n");
        sb.append(" Build.id = ").append(buildId).append("\n");
        sb.append(" Build.manufacturer = ").append(manufacturer).append("\n");
        sb.append(" Build.model = ").append(model).append("\n");
        sb.append(" Build.product = ").append(product).append("\n");
        sb.append(" Build.serial = ").append(serial).append("\n");
        sb.append(" Build.tags = ").append(tags).append("\n");
        sb.append(" Build.time = ").append(time).append("\n");
        sb.append(" Build.type = ").append(type).append("\n");
        sb.append(" Build.unknown = ").append(unknown).append("\n");
        sb.append(" Build.user = ").append(user).append("\n");
        sb.append(" Build.vIncremental = ").append(versionIncremental).append("\n");
        sb.append(" Build.vRelease = ").append(versionRelease).append("\n");
        sb.append(" Build.vSdk = ").append(versionSdk).append("\n");
        sb.append(" Build.vSdkInt = ").append(versionSdkInt).append("\n");
        sb.append(" Build.vCodename = ").append(versionCodename).append("\n");
        sb.append(" Build.RadioVersion = ").append(radioVersion).append("\n");
        return sb.toString();
    }

    /**
     * Keys mostly drop the Build prefix, and some are renamed, such as id for buildId and vSdkInt
     * for versionSdkInt; cpuAbi2 is not written. Numbers become strings, so versionSdkInt 28 is
     * sent as "28" and time as its decimal digits. A null field, such as radioVersion below API
     * 14, leaves its key out, since JSONObject.put removes the mapping for a null value.
     */
    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        // put declares JSONException only for non-finite numbers and null names, and neither can
        // occur here, so the catch does not change the result.
        try {
            jsonObject.put("board", board);
            jsonObject.put("bootloader", bootloader);
            jsonObject.put("brand", brand);
            jsonObject.put("cpu_abi", cpuAbi);
            jsonObject.put("device", device);
            jsonObject.put("display", display);
            jsonObject.put("fingerprint", fingerprint);
            jsonObject.put("hardware", hardware);
            jsonObject.put("id", buildId);
            jsonObject.put("manufacturer", manufacturer);
            jsonObject.put("model", model);
            jsonObject.put("product", product);
            jsonObject.put("radioVersion", radioVersion);
            jsonObject.put("serial", serial);
            jsonObject.put("tags", tags);
            jsonObject.put("time", String.valueOf(time));
            jsonObject.put("host", host);
            jsonObject.put("type", type);
            jsonObject.put("unknown", unknown);
            jsonObject.put("user", user);
            jsonObject.put("vCodename", versionCodename);
            jsonObject.put("vIncremental", versionIncremental);
            jsonObject.put("vRelease", versionRelease);
            jsonObject.put("vSdk", versionSdk);
            jsonObject.put("vSdkInt", String.valueOf(versionSdkInt));
        } catch (Exception e) {
        }

        return jsonObject;
    }
}
