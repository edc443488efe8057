/*
 * Gathers device and app details into DeviceInfo and AppInfo objects, reading Build constants,
 * display metrics, package data and telephony helpers. getDeviceInfo caches its last full result
 * in a static field, but reuses it only when an IMEI was found, so a device without one is queried
 * again on every call. Both methods are static and synchronized on the class, so only one thread
 * collects at a time.
 */
package com.getui.gysdk.device.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.getui.gysdk.utils.PackageUtils;

public final class InfoCollector {

    /**
     * Shared by every caller in the process, and written only at the end of a full collection.
     */
    private static DeviceInfo cachedDeviceInfo;

    public static synchronized DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo deviceInfo;

        //0. check in the cache
        if (cachedDeviceInfo != null && !TextUtils.isEmpty(cachedDeviceInfo.imeiDefault)) {
            return cachedDeviceInfo;
        }

        // A null context yields an empty DeviceInfo with a null buildInfo, and that result is not
        // cached.
        if (context == null) {
            return new DeviceInfo();
        }

        deviceInfo = new DeviceInfo();

        //1.basic info
        deviceInfo.simSlot1 = com.getui.gysdk.utils.DeviceInfo.getSimIdForSlot(0, context);
        deviceInfo.simSlot2 = com.getui.gysdk.utils.DeviceInfo.getSimIdForSlot(1, context);
        deviceInfo.imeiDefault = com.getui.gysdk.utils.DeviceInfo.getImei(context);
        deviceInfo.imsiDefault = com.getui.gysdk.utils.DeviceInfo.getImsi(context);
        deviceInfo.timestamp = System.currentTimeMillis();
        deviceInfo.networkInfo = com.getui.gysdk.utils.DeviceInfo.getBluetoothName(context);
        deviceInfo.serialNo = Build.SERIAL;

        //2 mac
        deviceInfo.mac = com.getui.gysdk.utils.DeviceInfo.getMacAddress();
        deviceInfo.androidId = com.getui.gysdk.utils.DeviceInfo.getAndroidId(context);
        deviceInfo.model = Build.MODEL;
        deviceInfo.manufacturer = Build.MANUFACTURER;
        deviceInfo.sdkInt = Build.VERSION.SDK_INT;
        deviceInfo.osRelease = Build.VERSION.RELEASE;

        //3. build info
        BuildInfo buildInfo = new BuildInfo();
        buildInfo.board = Build.BOARD;
        buildInfo.brand = Build.BRAND;
        buildInfo.bootloader = Build.BOOTLOADER;
        buildInfo.cpuAbi = Build.CPU_ABI;
        buildInfo.cpuAbi2 = Build.CPU_ABI2;
        buildInfo.device = Build.DEVICE;
        buildInfo.display = Build.DISPLAY;
        buildInfo.fingerprint = Build.FINGERPRINT;
        buildInfo.hardware = Build.HARDWARE;
        buildInfo.host = Build.HOST;
        buildInfo.buildId = Build.ID;
        buildInfo.manufacturer = Build.MANUFACTURER;
        buildInfo.model = Build.MODEL;
        buildInfo.product = Build.PRODUCT;
        buildInfo.serial = Build.SERIAL;
        buildInfo.type = Build.TYPE;
        buildInfo.tags = Build.TAGS;
        buildInfo.time = Build.TIME;
        buildInfo.unknown = "unknown";
        buildInfo.user = Build.USER;
        buildInfo.versionIncremental = Build.VERSION.INCREMENTAL;
        buildInfo.versionRelease = Build.VERSION.RELEASE;
        buildInfo.versionSdk = Build.VERSION.SDK;
        buildInfo.versionSdkInt = Build.VERSION.SDK_INT;
        buildInfo.versionCodename = Build.VERSION.CODENAME;
        // Build.getRadioVersion exists only from API 14 on, so older devices leave radioVersion
        // null.
        if (Build.VERSION.SDK_INT > 13) {
            buildInfo.radioVersion = android.os.Build.getRadioVersion();
        }
        deviceInfo.buildInfo = buildInfo;

        //4. screen info
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        deviceInfo.screenHeight = dm.heightPixels;
        deviceInfo.screenWidth = dm.widthPixels;

        // multi sim
        deviceInfo.imei1 = (String) com.getui.gysdk.utils.DeviceInfo.invokeTelephonyMethod(0, "getDeviceId", context);
        deviceInfo.imei2 = (String) com.getui.gysdk.utils.DeviceInfo.invokeTelephonyMethod(1, "getDeviceId", context);
        deviceInfo.imsi1 = com.getui.gysdk.utils.DeviceInfo.getSubscriberIdForSlot(deviceInfo.simSlot1, context);
        deviceInfo.imsi2 = com.getui.gysdk.utils.DeviceInfo.getSubscriberIdForSlot(deviceInfo.simSlot2, context);
        deviceInfo.iccid1 = com.getui.gysdk.utils.DeviceInfo.getSimSerialForSlot(deviceInfo.simSlot1, context);
        deviceInfo.iccid2 = com.getui.gysdk.utils.DeviceInfo.getSimSerialForSlot(deviceInfo.simSlot2, context);

        //add to cache
        cachedDeviceInfo = deviceInfo;
        return deviceInfo;
    }


    /**
     * Builds a new AppInfo on every call, with no caching. Any exception inside the block leaves
     * the remaining fields at their defaults. Because sdkVersion is assigned last, a failure in
     * any earlier lookup leaves it null too.
     */
    public static synchronized AppInfo getAppInfo(Context context) {
        AppInfo appInfo = new AppInfo();

        //1. package
        try {
            PackageInfo pi = PackageUtils.getPackageInfo(context);
            appInfo.packageName = pi.packageName;
            appInfo.versionCode = pi.versionCode;
            appInfo.versionName = pi.versionName;
            appInfo.appName = PackageUtils.getAppName(context);
            appInfo.signatures = PackageUtils.getSignatures(context, pi.packageName);

            appInfo.sdkVersion = "GY-1.0.0.0";
        } catch (Exception e) {
        }

        return appInfo;
    }
}
