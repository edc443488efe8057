/*
 * Builds and posts the register, verify and SMS-code verify requests to the business host, and
 * keeps registration current. Each request wraps a fresh BaseInfo from SdkConfig and the stored
 * gyuid, serializes to JSON bytes, and goes to HttpManager.post with its own result handler. Both
 * verify calls then run startCheck. startCheck either schedules ReconnectTask retries while no
 * gyuid is stored, or re-registers once the register interval has passed. The timer and retry
 * counter are shared with ReconnectTask and guarded by this instance's monitor. sendBroadcast
 * reports codes to the app through an intent.
 */
package com.getui.gysdk.net2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.getui.gysdk.GYManager;
import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.net.HttpManager;
import com.getui.gysdk.callback.RegisterResultHandler;
import com.getui.gysdk.callback.SmsVerifyHandler;
import com.getui.gysdk.callback.VerifyResultHandler;
import com.getui.gysdk.net.request.BaseInfo;
import com.getui.gysdk.net.request.RegisterRequest;
import com.getui.gysdk.net.request.SmsVerifyRequest;
import com.getui.gysdk.net.request.VerifyRequest;
import com.getui.gysdk.sms.SmsCodeManager;
import com.getui.gysdk.utils.LogConfig;
import com.getui.gysdk.utils.SmsPolicy;

import java.util.Timer;

/**
 * 鉴权逻辑
 */
public final class AuthManager {
    /**
     * Set inside getInstance and by GYManager.init. Until then, sendBroadcast sends nothing.
     */
    public static Context appContext;
    /**
     * Non-null only while a retry cycle is scheduled. Access it only while holding this instance's
     * lock.
     */
    Timer timer;
    /**
     * Counts register attempts made by ReconnectTask, which stops registering once this reaches 5.
     */
    int retryCount = 0;

    private static AuthManager instance;

    public static AuthManager getInstance() {
        if (instance == null) {
            // The lock is GYManager.class, not this class. appContext is assigned only when the
            // instance is first created.
            synchronized (GYManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                    appContext = SdkConfig.getContext();
                }
            }
        }
        return instance;
    }

    /**
     * 开启check：gyuid为空时每15s重试注册，最多重试5次；
     * 否则超过注册间隔时重新register
     */
    public final synchronized void startCheck() {
        try {
            long time = System.currentTimeMillis();
            if (TextUtils.isEmpty(SdkConfig.getGyuid())) {
                try {
                    if (timer == null) {
                        timer = new Timer();
                    }
                    // Runs at once, then every 15 s. ReconnectTask cancels the timer and sets it
                    // to null after 5 attempts or once a gyuid exists, so the next call builds a
                    // new Timer. Both hold this instance's lock, so the timer is never scheduled
                    // while being cancelled.
                    timer.schedule(new ReconnectTask(this), 0, 15 * 1000);
                } catch (Exception e) {
                    return;
                }
            } else {
                // The register interval is in seconds. For example, an interval of 3600
                // re-registers only when more than 3,600,000 ms have passed. The time is stored
                // before posting, so a failed post still waits a full interval.
                if (time - SdkConfig.getLastRegisterTime() > SdkConfig.getRegisterInterval() * 1000L) {
                    SdkConfig.setLastRegisterTime(time);
                    register();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 发送注册请求
     */
    static void register() {
        // Static so ReconnectTask can call it. Any failure is swallowed, and the gyuid sent may be
        // empty on a first registration.
        try {
            BaseInfo baseInfo = BaseInfo.create(SdkConfig.getAppId(),
                    SdkConfig.getDeviceInfo(),
                    SdkConfig.getAppInfo());
            RegisterRequest req = new RegisterRequest();
            req.gyuid = SdkConfig.getGyuid();
            req.baseInfo = baseInfo;

            // The leaf is appended to the host with no separator added.
            String url = buildUrl("gy/register");
            HttpManager.getInstance().post(
                    url, req.toJson().getBytes(), new RegisterResultHandler());
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 发送校验请求
     */
    public final void requestVerify(String phoneNumber, String verifyType) {
        try {
            BaseInfo baseInfo = BaseInfo.create(SdkConfig.getAppId(),
                    SdkConfig.getDeviceInfo(),
                    SdkConfig.getAppInfo());
            VerifyRequest req = new VerifyRequest();
            req.baseInfo = baseInfo;
            req.gyuid = SdkConfig.getGyuid();
            // The smsType field is fixed at "0". A null verifyType throws at the type check and
            // nothing is posted.
            req.country = "0086";
            req.pn = phoneNumber;
            req.smsType = "0";
            req.type = verifyType;

            // 短信验证码
            if (!verifyType.equals(GYManager.VerifyType.CLOUD.value())) {
                if (!SmsPolicy.isAutoReadDisabled()) {
                    SmsCodeManager.start(appContext);
                    SmsCodeManager.setLogEnabled(LogConfig.enabled);
                    SdkConfig.setSmsCode("");
                }
            }

            String url = buildUrl("gy/verify");
            HttpManager.getInstance().post(
                    url, req.toJson().getBytes(), new VerifyResultHandler());

            // 开启check
            startCheck();
        } catch (Exception e) {
        }
    }

    /**
     * 客户手输短信检验
     */
    public final void requestSmsCodeVerify(String pn, String smsCode, String srcType) {
        try {
            // The reader is stopped first because the caller supplies the code directly.
            SmsCodeManager.stop();
            BaseInfo baseInfo = BaseInfo.create(SdkConfig.getAppId(),
                    SdkConfig.getDeviceInfo(),
                    SdkConfig.getAppInfo());
            SmsVerifyRequest req = new SmsVerifyRequest();
            req.baseInfo = baseInfo;
            req.gyuid = SdkConfig.getGyuid();
            req.pn = pn;
            req.smsCode = smsCode;
            req.srcType = srcType;

            String url = buildUrl("gy/sms/verify");
            HttpManager.getInstance().post(
                    url, req.toJson().getBytes(), new SmsVerifyHandler(srcType));

            // 开启check
            startCheck();
        } catch (Exception e) {
        }
    }

    /**
     * 发送广播
     */
    public static void sendBroadcast(int code, String msg) {
        try {
            // Nothing is sent until appContext is set, and the extras are the int "code" and the
            // string "msg".
            if (appContext != null) {
                Intent intent = new Intent();
                intent.setAction(GYManager.GY_BROADCAST_ACTION);
                intent.putExtra("code", code);
                intent.putExtra("msg", msg);
                appContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            return;
        }
    }

    private static String buildUrl(String leaf) {
        // Plain concatenation, so the result depends on how the host string ends.
        return SdkConfig.getBusinessHost() + leaf;
    }
}
