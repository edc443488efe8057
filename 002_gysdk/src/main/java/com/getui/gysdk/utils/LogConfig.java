/*
 * One global logging switch, off by default; ConfigSync sets it from the stored settings.
 */
package com.getui.gysdk.utils;

/**
 * 日志开关
 */
public final class LogConfig {
    public static boolean enabled = false;
}
