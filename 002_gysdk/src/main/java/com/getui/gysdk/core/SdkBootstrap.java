/*
 * Reads the app id from manifest meta-data and defines the background thread that GYManager.init
 * starts once. The thread loads persisted settings into SdkConfig and starts AuthManager's check.
 * It then queues a configuration download through HttpManager when the stored version differs from
 * the current one or the configured interval has passed.
 */
package com.getui.gysdk.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.getui.gysdk.config.ConfigFetcher;
import com.getui.gysdk.config.ConfigFetchTask;
import com.getui.gysdk.net.HttpManager;
import com.getui.gysdk.net2.AuthManager;
import com.getui.gysdk.storage.DaoManager;

public class SdkBootstrap {

    private static SdkBootstrap instance;

    public static SdkBootstrap getInstance() {
        if (instance == null) {
            synchronized (SdkBootstrap.class) {
                if (instance == null) {
                    instance = new SdkBootstrap();
                }
            }
        }
        return instance;
    }

    /**
     * SdkConfig's context must already be set. The result is empty when there is no meta-data
     * bundle, and null when the bundle lacks the key. Lookup exceptions are swallowed and also
     * give an empty string.
     */
    public static String getAppId() {
        String appId = "";
        try {
            PackageManager packageManager = SdkConfig.getContext().getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(SdkConfig.getContext().getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo!= null&&appInfo.metaData != null) {
                appId = appInfo.metaData.getString("GY_APPID");
            }
        } catch (Exception e) {
        }
        return appId;
    }

    public final class BootstrapThread extends Thread {
        public BootstrapThread() {
        }

        @Override
        public final void run() {
            SdkConfig.loadConfig();
            AuthManager.getInstance().startCheck();
            // loadConfig must run first so these values come from storage. On a first run
            // lastConfigTime is 0, so the difference exceeds the default 43200000 ms interval and
            // a fetch happens.
            long sinceLastConfig = System.currentTimeMillis() - SdkConfig.getLastConfigTime();
            String version = DaoManager.getInstance().getConfigDao().getString("version", "");
            // 版本变化或超过配置请求间隔时重新拉取配置
            if (!"GY-1.0.0.0".equals(version) || sinceLastConfig > SdkConfig.getConfigInterval()) {
                // The timestamp is saved before the fetch is queued, so a failed fetch still waits
                // a full interval before the next try.
                SdkConfig.setLastConfigTime(System.currentTimeMillis());
                ConfigFetcher configFetcher = new ConfigFetcher();
                HttpManager.getInstance();
                HttpManager.execute(new ConfigFetchTask(configFetcher));
            }
        }
    }
}
