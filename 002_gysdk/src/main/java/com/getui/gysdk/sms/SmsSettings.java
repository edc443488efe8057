/*
 * Global SMS listening settings: the channel defaults to ALL, logging starts off, and autoStop
 * starts true until ConfigSync overwrites it.
 */
package com.getui.gysdk.sms;

/**
 * 短信监听设置
 */
public final class SmsSettings {

    /**
     * 监听方式
     */
    public static final class Channel {
        public static final int RECEIVER = 1;
        public static final int OBSERVER = 2;
        public static final int ALL = 3;
    }

    public static int channel = Channel.ALL;
    public static boolean logEnabled = false;
    /**
     * 读到验证码后停止监听
     */
    public static boolean autoStop = true;
}
