/*
 * Process-wide static store for SDK state: context, app id, gyuid, server session, hosts, and the
 * rate-limit counters and timestamps used by GYManager.verify. loadConfig fills most fields from
 * the config table and falls back to built-in defaults. Setters that must survive restarts write
 * through to DaoManager's tables; the rest change memory only. gyuid is also mirrored into
 * DidStore, and device and app info are collected lazily. Storage exceptions are caught and
 * ignored, leaving the in-memory value in place.
 */
package com.getui.gysdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.getui.gysdk.device.DidStore;
import com.getui.gysdk.device.model.AppInfo;
import com.getui.gysdk.device.model.DeviceInfo;
import com.getui.gysdk.device.model.InfoCollector;
import com.getui.gysdk.net.ConfigInfo;
import com.getui.gysdk.storage.ConfigDao;
import com.getui.gysdk.storage.DaoManager;
import com.getui.gysdk.sync.ConfigSync;

import java.util.Calendar;
import java.util.Map;

public final class SdkConfig {

    /**
     * SDK是否已初始化
     */
    private static boolean initialized = false;

    /**
     * 上下文
     */
    private static Context context;
    /**
     * 开关配置
     */
    private static boolean enabled = true;
    /**
     * app信息
     */
    private static AppInfo appInfo;
    /**
     * 设备信息
     */
    private static DeviceInfo deviceInfo;
    /**
     * gyuid
     */
    private static String gyuid;

    /**
     * 服务器返回信息
     */
    private static ConfigInfo session;

    /**
     * AppID
     */
    private static String appId;
    /**
     * 用户手机号
     */
    private static String phoneNumber;
    /**
     * 验证接口请求最小间隔
     */
    private static long minInterval = 1;

    /**
     * 请求体大小上限，单位KB
     */
    private static int maxBodyKilobytes = 200;
    /**
     * config标签
     */
    private static String configTag;

    /**
     * Held only in memory: loadConfig never loads it and setSmsCode never stores it, so it is null
     * after a restart until set again.
     */
    private static String smsCode;
    /**
     * 上次请求配置时间
     */
    private static long lastConfigTime;
    /**
     * 配置接口请求间隔
     */
    private static long configInterval;
    /**
     * 每天接口验证的请求量
     */
    private static int verifyCount;
    /**
     * bi校验间隔时间
     */
    private static long biVerifyInterval;
    /**
     * bi校验下次请求的时间
     */
    private static long biNextRequestTime;
    /**
     * sms发送间隔时间
     */
    private static long smsVerifyInterval;
    /**
     * SMS样式对应的字符串
     */
    private static String smsTemplate;
    /**
     * sms校验下一请求时间
     */
    private static long smsNextRequestTime;
    /**
     * 总的验证接口请求数
     */
    private static int verifyRequestCount;
    /**
     * 获取密钥的服务器域名
     */
    private static String fetchKeyHost;
    /**
     * 业务接口服务器
     */
    private static String businessHost;
    /**
     * 明天0点时间戳
     */
    private static long tomorrowZeroTime;
    /**
     * 注册间隔
     */
    private static long registerInterval;
    /**
     * 上次注册时间戳
     */
    private static long lastRegisterTime;
    /**
     * 短信校验允许次数限制
     */
    private static int smsCodeVerifyCount;

    public static Context getContext() {
        return context;
    }

    /**
     * The application context is stored rather than the given one, so a passed-in Activity is not
     * retained.
     */
    public static void setContext(Context context) {
        SdkConfig.context = context.getApplicationContext();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 加载全局开关配置
     */
    public static void loadConfig() {
        try {
            DaoManager daoManager = DaoManager.getInstance();
            Map<String, String> all = daoManager.getConfigDao().getAll();
            lastConfigTime = parseLongOrDefault(all.get("sdk.gy.config.last.time"), 0);
            configInterval = parseLongOrDefault(all.get("sdk.gy.config.interval"), 43200000);
            verifyCount = parseIntOrDefault(all.get("sdk.gy.verify.count"), 20);
            biVerifyInterval = parseLongOrDefault(all.get("sdk.gy.verify.bi.interval"), 5);
            smsVerifyInterval = parseLongOrDefault(all.get("sdk.gy.verify.sms.interval"), 5);
            smsTemplate = parseStringOrDefault(all.get("sdk.gy.sms.template"), "");
            verifyRequestCount = parseIntOrDefault(all.get("sdk.gy.verify.request.count"), 0);
            biNextRequestTime = parseLongOrDefault(all.get("sdk.gy.verify.bi.next.request.time"), 0);
            smsNextRequestTime = parseLongOrDefault(all.get("sdk.gy.verify.sms.next.request.time"), 0);
            tomorrowZeroTime = parseLongOrDefault(all.get("sdk.gy.tomorrow.zero.time"), 0);
            registerInterval = parseLongOrDefault(all.get("sdk.gy.register.interval"), 86400);//默认为24小时的秒数
            lastRegisterTime = parseLongOrDefault(all.get("sdk.gy.last.register.time"), 0);
            smsCodeVerifyCount = parseIntOrDefault(all.get("sdk.gy.sms.code.verify.count"), 20);
            fetchKeyHost = parseStringOrDefault(all.get("sdk.gy.fetch.key.host"), "https://gateway.example/");
            businessHost = parseStringOrDefault(all.get("sdk.gy.business.host"), "https://gateway.example/");
            configTag = parseStringOrDefault(all.get("sdk.gy.config.tag"), "");
            ConfigSync.sync();
        } catch (Exception e) {
        }
    }

    /**
     * 获得device信息
     */
    public static DeviceInfo getDeviceInfo() {
        // Info is collected again while the cached copy lacks a gtDid, so an incomplete collection
        // is retried on the next call.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.gtDid)) {
            deviceInfo = InfoCollector.getDeviceInfo(context);
        }
        return deviceInfo;
    }


    /**
     * 获得app信息.
     *
     * @return {@link AppInfo} instance or {@code null}.
     */
    public static AppInfo getAppInfo() {
        // The first non-null result is cached; a null result is collected again on the next call.
        if (appInfo == null) {
            appInfo = InfoCollector.getAppInfo(context);
        }
        return appInfo;
    }

    /**
     * 获取AppID，
     */
    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        SdkConfig.appId = appId;
    }

    /**
     * 从本地获取gyuid.
     */
    public static String getGyuid() {
        // Sources are tried in order: memory, the config table under gyuid_<appId>, then DidStore.
        // The first non-empty hit is cached in memory, but a DidStore hit is not copied back to
        // the table. When nothing is found the result is "" rather than null. If an exception
        // occurs, the current field value is returned, which may be null. Example: appId "abc"
        // gives the key "gyuid_abc".
        try {
            if (TextUtils.isEmpty(gyuid)) {
                DaoManager daoManager = DaoManager.getInstance();
                gyuid = daoManager.getConfigDao().getString(buildGyuidKey(), "");
            }
            if (TextUtils.isEmpty(gyuid)) {
                gyuid = DidStore.getInstance(context).readValue(buildGyuidKey());
            }
            if (TextUtils.isEmpty(gyuid)) {
                gyuid = "";
            }
        } catch (Exception e) {
        }
        return gyuid;
    }

    /**
     * An empty or null value skips storage but still overwrites the memory copy. A non-empty value
     * is inserted when the table holds no non-empty entry and updated otherwise, then mirrored
     * into DidStore.
     */
    public static void setGyuid(String gyuid) {
        try {
            if (!TextUtils.isEmpty(gyuid)) {
                DaoManager daoManager = DaoManager.getInstance();
                ConfigDao configDao = daoManager.getConfigDao();
                if (TextUtils.isEmpty(configDao.getString(buildGyuidKey(), ""))) {
                    configDao.insertValue(buildGyuidKey(), gyuid);
                } else {
                    configDao.updateValue(buildGyuidKey(), gyuid);
                }
                DidStore.getInstance(context).saveValue(buildGyuidKey(), gyuid);
            }
        } catch (Exception e) {
        }
        SdkConfig.gyuid = gyuid;
    }

    /**
     * 重置gyuid.
     */
    public static void clearGyuid() {
        // Unlike the setters, this method catches no exceptions. DidStore is cleared by writing
        // empty strings through its three save methods, which getGyuid treats the same as absent
        // because it tests with isEmpty.
        DaoManager daoManager = DaoManager.getInstance();
        ConfigDao configDao = daoManager.getConfigDao();
        if (!TextUtils.isEmpty(configDao.getString(buildGyuidKey(), ""))) {
            configDao.remove(buildGyuidKey());
        }
        DidStore didStore = DidStore.getInstance(context);
        String gyuidKey = buildGyuidKey();
        didStore.saveToPreferences(gyuidKey, "");
        DidStore.saveToExternal(gyuidKey, "");
        didStore.saveToSettings(gyuidKey, "");
        gyuid = "";
    }

    /**
     * The key depends on appId, so setAppId must run before any gyuid read or write. With a null
     * appId the key is "gyuid_null".
     */
    private static String buildGyuidKey() {
        return "gyuid" + '_' + appId;
    }

    /**
     * 获得服务器返回信息.
     *
     * @return {@link ConfigInfo} instance or {@code null}.
     */
    public static ConfigInfo getSession() {
        // The session is loaded from the session table once. If load returns null, the load is
        // tried again on the next call.
        if (session == null) {
            DaoManager daoManager = DaoManager.getInstance();
            session = daoManager.getSessionDao().load();
        }
        return session;
    }

    /**
     * 保存session到数据库.
     *
     * @param session {@link ConfigInfo}
     */
    public static void setSession(ConfigInfo session) {
        // Memory is updated before saving, so it holds the new session even if the save throws.
        try {
            SdkConfig.session = session;
            DaoManager daoManager = DaoManager.getInstance();
            daoManager.getSessionDao().save(session);
        } catch (Exception e) {
        }
    }

    /**
     * The counter is persisted under the same key loadConfig reads, so the daily count survives a
     * restart.
     */
    public static void incrementVerifyRequestCount() {
        try {
            verifyRequestCount = verifyRequestCount + 1;
            DaoManager daoManager = DaoManager.getInstance();
            daoManager.getConfigDao().putInt("sdk.gy.verify.request.count", verifyRequestCount);
        } catch (Exception e) {
        }
    }

    /**
     * 是否允许请求接口验证
     */
    public static boolean isAllowVerifyRequest() {
        // When the stored next-midnight has passed (it is 0 on a first run), the counter is zeroed
        // and next-midnight is recomputed from today's local midnight. Milliseconds are not set on
        // the Calendar: at 15:30:00.250, todayZeroTime is 00:00:00.250 and tomorrowZeroTime is 24
        // hours after that. Requests are then allowed while verifyRequestCount < verifyCount; with
        // a limit of 20, count 19 passes and 20 is refused.
        try {
            if (System.currentTimeMillis() > tomorrowZeroTime) {
                verifyRequestCount = 0;
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                long todayZeroTime = cal.getTimeInMillis();
                // 24*60*60*1000 = 86400000 fits in an int, so the product does not overflow before
                // it is widened to long.
                tomorrowZeroTime = todayZeroTime + 24 * 60 * 60 * 1000;
                DaoManager daoManager = DaoManager.getInstance();
                daoManager.getConfigDao().putInt("sdk.gy.verify.request.count", verifyRequestCount);
                daoManager.getConfigDao().putLong("sdk.gy.tomorrow.zero.time", tomorrowZeroTime);
            }
        } catch (Exception e) {
        }
        return verifyRequestCount < verifyCount;
    }

    /**
     * 设置BI下一次请求发起时间
     *
     * @param time 发送时间
     */
    public static void scheduleBiNextRequest(long time) {
        try {
            // The interval is in seconds and never below minInterval. Example: an interval of 5
            // with time 1000 ms stores 6000.
            biNextRequestTime = getBiVerifyInterval() * 1000 + time;
            DaoManager daoManager = DaoManager.getInstance();
            daoManager.getConfigDao().putLong("sdk.gy.verify.bi.next.request.time", biNextRequestTime);
        } catch (Exception e) {
        }
    }

    /**
     * 设置SMS接口下一次请求发起的时间
     *
     * @param time 发起时间戳
     */
    public static void scheduleSmsNextRequest(long time) {
        try {
            // Same rule as the BI cooldown, using the SMS interval and its own storage key.
            smsNextRequestTime = getSmsVerifyInterval() * 1000 + time;
            DaoManager daoManager = DaoManager.getInstance();
            daoManager.getConfigDao().putLong("sdk.gy.verify.sms.next.request.time", smsNextRequestTime);
        } catch (Exception e) {
        }
    }

    /**
     * 获取config标签.
     */
    public static String getConfigTag() {
        return configTag;
    }

    public static void setConfigTag(String configTag) {
        try {
            SdkConfig.configTag = configTag;
            DaoManager daoManager = DaoManager.getInstance();
            daoManager.getConfigDao().putString("sdk.gy.config.tag", configTag);
        } catch (Exception e) {
        }
    }

    /**
     * 获取验证码.
     */
    public static String getSmsCode() {
        return smsCode;
    }

    public static void setSmsCode(String smsCode) {
        SdkConfig.smsCode = smsCode;
    }

    /**
     * 获取请求体大小上限，单位KB.
     */
    public static int getMaxBodyKilobytes() {
        return maxBodyKilobytes;
    }

    /**
     * 获取上次请求配置时间.
     */
    public static long getLastConfigTime() {
        return lastConfigTime;
    }

    public static void setLastConfigTime(long time) {
        try {
            lastConfigTime = time;
            DaoManager daoManager = DaoManager.getInstance();
            daoManager.getConfigDao().putLong("sdk.gy.config.last.time", lastConfigTime);
        } catch (Exception e) {
        }
    }

    /**
     * 获取配置接口请求间隔.
     */
    public static long getConfigInterval() {
        return configInterval;
    }

    /**
     * 获取BI校验下次请求的时间
     */
    public static long getBiNextRequestTime() {
        return biNextRequestTime;
    }

    /**
     * 获取短信样式对应的String.
     */
    public static String getSmsTemplate() {
        return smsTemplate;
    }

    /**
     * Memory only. loadConfig reads "sdk.gy.sms.template" from storage, so a restart restores the
     * stored value.
     */
    public static void setSmsTemplate(String smsTemplate) {
        SdkConfig.smsTemplate = smsTemplate;
    }

    /**
     * 获取短信校验下次请求的时间
     */
    public static long getSmsNextRequestTime() {
        return smsNextRequestTime;
    }

    public static long getLastRegisterTime() {
        return lastRegisterTime;
    }

    public static void setLastRegisterTime(long lastRegisterTime) {
        try {
            SdkConfig.lastRegisterTime = lastRegisterTime;
            DaoManager daoManager = DaoManager.getInstance();
            daoManager.getConfigDao().putLong("sdk.gy.last.register.time", SdkConfig.lastRegisterTime);
        } catch (Exception e) {
        }
    }

    /**
     * 获得注册信息间隔
     */
    public static long getRegisterInterval() {
        return registerInterval;
    }

    /**
     * 设置注册信息间隔
     */
    public static void setRegisterInterval(long registerInterval) {
        // Memory only. The next loadConfig restores the stored value, or the default of 86400
        // seconds.
        SdkConfig.registerInterval = registerInterval;
    }

    /**
     * 获取SMS接口请求时间间隔
     */
    public static long getSmsVerifyInterval() {
        // Values at or below minInterval (1 second), including 0 and negatives, are raised to 1,
        // so the SMS cooldown is never shorter than one second.
        if (smsVerifyInterval > minInterval) {
            return smsVerifyInterval;
        }
        return minInterval;
    }

    /**
     * 设置SMS接口请求时间间隔
     */
    public static void setSmsVerifyInterval(long smsVerifyInterval) {
        // Memory only, like the other interval and count setters below. Each new value lasts until
        // the next loadConfig restores the stored or default value.
        SdkConfig.smsVerifyInterval = smsVerifyInterval;
    }

    /**
     * 获取BI接口请求时间间隔.
     */
    public static long getBiVerifyInterval() {
        // Clamped to minInterval in the same way as the SMS interval.
        if (biVerifyInterval > minInterval) {
            return biVerifyInterval;
        }
        return minInterval;
    }

    public static void setBiVerifyInterval(long biVerifyInterval) {
        SdkConfig.biVerifyInterval = biVerifyInterval;
    }

    /**
     * 获取一天总的请求数
     */
    public static int getVerifyCount() {
        return verifyCount;
    }

    public static void setVerifyCount(int verifyCount) {
        SdkConfig.verifyCount = verifyCount;
    }

    public static int getSmsCodeVerifyCount() {
        return smsCodeVerifyCount;
    }

    public static void setSmsCodeVerifyCount(int smsCodeVerifyCount) {
        SdkConfig.smsCodeVerifyCount = smsCodeVerifyCount;
    }

    /**
     * 获得密钥服务器地址
     */
    public static String getFetchKeyHost() {
        return fetchKeyHost;
    }

    public static String getBusinessHost() {
        return businessHost;
    }

    public static void setFetchKeyHost(String fetchKeyHost) {
        SdkConfig.fetchKeyHost = fetchKeyHost;
    }

    public static void setBusinessHost(String businessHost) {
        SdkConfig.businessHost = businessHost;
    }

    /**
     * Set only by markInitialized and never reset here, so the flag lasts for the life of the
     * process.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static void markInitialized() {
        initialized = true;
    }

    /**
     * Empty or null input gives the default. A non-numeric value throws NumberFormatException,
     * which loadConfig catches.
     */
    private static int parseIntOrDefault(String value, int def) {
        return TextUtils.isEmpty(value) ? def : Integer.valueOf(value);
    }

    private static long parseLongOrDefault(String value, long def) {
        return TextUtils.isEmpty(value) ? def : Long.valueOf(value);
    }

    private static String parseStringOrDefault(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * GYManager.verify sets this on every call whose inputs pass the checks, before the rate
     * limits are applied.
     */
    public static void setPhoneNumber(String phoneNumber) {
        SdkConfig.phoneNumber = phoneNumber;
    }
}
