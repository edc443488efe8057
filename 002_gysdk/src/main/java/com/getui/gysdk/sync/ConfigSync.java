/*
 * Copies three stored settings into static switches in one pass over the config DAO's full map.
 * Each call overwrites all three, so it must run again after the settings change.
 */
package com.getui.gysdk.sync;

import com.getui.gysdk.sms.SmsSettings;
import com.getui.gysdk.storage.DaoManager;
import com.getui.gysdk.utils.LogConfig;
import com.getui.gysdk.utils.SmsPolicy;

import java.util.Map;

/**
 * 将加载的配置同步到各模块
 */
public final class ConfigSync {

    public static void sync() {
        Map<String, String> all = DaoManager.getInstance().getConfigDao().getAll();
        LogConfig.enabled = "true".equals(all.get("sdk.gy.log.enabled"));
        SmsPolicy.autoReadDisabled = "true".equals(all.get("sdk.gy.sms.auto.read.disabled"));
        // Only an exact false turns autoStop off, so a missing key (null) leaves it true. The two
        // switches above, by contrast, need an exact true.
        SmsSettings.autoStop = !"false".equals(all.get("sdk.gy.sms.auto.stop"));
    }
}
