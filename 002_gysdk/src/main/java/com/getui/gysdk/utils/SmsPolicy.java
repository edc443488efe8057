/*
 * Keeps one public static flag, autoReadDisabled, false until set, and a getter that reads it.
 */
package com.getui.gysdk.utils;

/**
 * 短信自动读取策略
 */
public final class SmsPolicy {
    public static boolean autoReadDisabled = false;

    public static boolean isAutoReadDisabled() {
        return autoReadDisabled;
    }
}
