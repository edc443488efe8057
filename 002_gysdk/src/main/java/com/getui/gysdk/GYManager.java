/*
 * Public entry point of the SDK. init stores the application context and app id in SdkConfig,
 * marks the SDK initialized, and starts SdkBootstrap's background thread. verify and smsCodeVerify
 * check their inputs against that shared static state, then either hand the request to AuthManager
 * or report an error code through AuthManager.sendBroadcast. Neither method returns a result;
 * callers learn each outcome from broadcasts carrying the MSG codes and messages. init must run
 * first, otherwise both methods only broadcast NOT_INIT.
 */
package com.getui.gysdk;

import android.content.Context;
import android.text.TextUtils;

import com.getui.gysdk.core.SdkBootstrap;
import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.net2.AuthManager;

public class GYManager {
    
    public static final String GY_BROADCAST_ACTION = "com.getui.gy.action";
    
    private static GYManager instance;

    /**
     * Double-checked creation: the outer null test avoids taking the lock once the instance
     * exists. The inner test stops two threads that both passed the outer test from each
     * constructing one.
     */
    public static GYManager getInstance() {
        if (instance == null) {
            synchronized (GYManager.class) {
                if (instance == null) {
                    instance = new GYManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null context is ignored silently. Only a call that finds SdkConfig uninitialized starts
     * the bootstrap thread; later calls still refresh the context and app id but do nothing else.
     * Any Throwable is swallowed, so a failure before markInitialized leaves the SDK uninitialized
     * and verify reports NOT_INIT.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        SdkBootstrap bootstrap = SdkBootstrap.getInstance();
        Context applicationContext = context.getApplicationContext();
        try {
            SdkConfig.setContext(applicationContext);
            // SdkBootstrap.getAppId reads the GY_APPID meta-data through SdkConfig's context, so
            // it depends on the setContext call on the line above.
            SdkConfig.setAppId(SdkBootstrap.getAppId());
            if (!SdkConfig.isInitialized()) {
                AuthManager.getInstance();
                AuthManager.appContext = SdkConfig.getContext();
                // The flag is set before the thread starts, so a later init call sees it and does
                // not start a second bootstrap thread.
                SdkConfig.markInitialized();
                bootstrap.new BootstrapThread().start();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 发起验证
     *
     * @param phoneNumber 手机号
     * @param type        验证接口类型： CLOUD-云端接口 SMS-发送短信接口
     */
    public void verify(String phoneNumber, VerifyType type) {
        // type must not be null, because value() is called before any check. The checks run in a
        // fixed order: initialized, stored gyuid, phone, type. The first failure broadcasts its
        // code and returns. Next comes the daily cap, then a per-type cooldown. SMS uses the SMS
        // next-request time, and every other type uses the BI one.
        AuthManager authManager = AuthManager.getInstance();
        // DEFAULT maps to "0", which is not empty. It therefore passes the empty-type check and
        // follows the BI path like CLOUD.
        String verifyType = type.value();
        if (!SdkConfig.isInitialized()) {
            AuthManager.sendBroadcast(MSG.NOT_INIT, MSG.NOT_INIT_MSG);
            return;
        }
        // getGyuid falls back from memory to the config table and then to DidStore. An empty
        // result means none of them holds a gyuid.
        if (TextUtils.isEmpty(SdkConfig.getGyuid())) {
            AuthManager.sendBroadcast(MSG.GYUID_EMPTY, MSG.GYUID_EMPTY_MSG);
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            AuthManager.sendBroadcast(MSG.PARAMETER_PHONE_EMPTY, MSG.PARAMETER_PHONE_EMPTY_MSG);
            return;
        }
        if (TextUtils.isEmpty(verifyType)) {
            AuthManager.sendBroadcast(MSG.PARAMETER_TYPE_EMPTY, MSG.PARAMETER_TYPE_EMPTY_MSG);
            return;
        }
        // The number is stored before the rate checks, so it is kept even when the request is then
        // refused.
        SdkConfig.setPhoneNumber(phoneNumber);
        // This call also zeroes the daily counter when the stored next-midnight time has passed.
        if (SdkConfig.isAllowVerifyRequest()) {
            if (verifyType.equals(VerifyType.SMS.value())) {
                // The comparison is strictly greater, so a call at exactly the stored time is
                // refused. Example: with a 5 s interval and a send at t=1000 ms, the next time is
                // 6000. A call at 6000 is refused and one at 6001 is sent.
                if (System.currentTimeMillis() > SdkConfig.getSmsNextRequestTime()) {
                    // The cooldown and counter are updated before the request goes out. A request
                    // that later fails therefore still counts toward the daily cap and still
                    // starts the cooldown.
                    SdkConfig.scheduleSmsNextRequest(System.currentTimeMillis());
                    SdkConfig.incrementVerifyRequestCount();
                    authManager.requestVerify(phoneNumber, verifyType);
                    return;
                }
                AuthManager.sendBroadcast(MSG.VERIFY_FREQUENCY_ERROR_MINUTELY, MSG.VERIFY_FREQUENCY_ERROR_MINUTELY_MSG);
                return;
            }
            // CLOUD and DEFAULT share this BI cooldown and its stored next-request time.
            if (System.currentTimeMillis() > SdkConfig.getBiNextRequestTime()) {
                SdkConfig.scheduleBiNextRequest(System.currentTimeMillis());
                SdkConfig.incrementVerifyRequestCount();
                authManager.requestVerify(phoneNumber, verifyType);
                return;
            }
            AuthManager.sendBroadcast(MSG.VERIFY_FREQUENCY_ERROR_MINUTELY, MSG.VERIFY_FREQUENCY_ERROR_MINUTELY_MSG);
            return;
        }
        // Reached when verifyRequestCount has reached verifyCount, which defaults to 20 per day.
        AuthManager.sendBroadcast(MSG.BEYOND_VERIFY_AMOUNT_THRESHOLD, MSG.BEYOND_VERIFY_AMOUNT_THRESHOLD_MSG);
    }

    /**
     * 验证验证码
     *
     * @param phoneNumber 手机号
     * @param code        短信验证码
     */
    public void smsCodeVerify(String phoneNumber, String code) {
        // The guard order matches verify, with the code check in place of the type check. This
        // method has no daily cap and no cooldown.
        AuthManager authManager = AuthManager.getInstance();
        if (!SdkConfig.isInitialized()) {
            AuthManager.sendBroadcast(MSG.NOT_INIT, MSG.NOT_INIT_MSG);
            return;
        }
        if (TextUtils.isEmpty(SdkConfig.getGyuid())) {
            AuthManager.sendBroadcast(MSG.GYUID_EMPTY, MSG.GYUID_EMPTY_MSG);
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            AuthManager.sendBroadcast(MSG.PARAMETER_PHONE_EMPTY, MSG.PARAMETER_PHONE_EMPTY_MSG);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            AuthManager.sendBroadcast(MSG.PARAMETER_CODE_EMPTY, MSG.PARAMETER_CODE_EMPTY_MSG);
            return;
        }
        // 与本地保存的验证码一致时标记为"0"，否则为"1"
        String smsCode = SdkConfig.getSmsCode();
        // The code is sent to AuthManager either way; the flag only reports whether it matched the
        // locally held code. smsCode lives only in memory, so after a restart it is null until
        // setSmsCode runs, and every code is sent with "1".
        if (!TextUtils.isEmpty(smsCode) && smsCode.equals(code)) {
            authManager.requestSmsCodeVerify(phoneNumber, code, "0");
            return;
        }
        authManager.requestSmsCodeVerify(phoneNumber, code, "1");
    }

    /**
     * 获取SDK版本
     *
     * @return SDK版本号
     */
    public String getVersion() {
        // SdkBootstrap compares this same string with the stored "version" value to decide whether
        // configuration must be fetched again.
        return "GY-1.0.0.0";
    }

    /**
     * Holder of result codes and their messages, read as compile-time constants, so no instance is
     * needed. The leading digit groups the codes: 1xxxx local checks and network failures, 2xxxx
     * successes, 4xxxx request errors, 5xxxx server errors, 6xxxx SMS reading, 9xxxx verification
     * failures. Only some codes have a paired _MSG string.
     */
    public class MSG {
        /**
         * gyuid为空
         */
        public static final int GYUID_EMPTY = 10001;
        /**
         * verify and smsCodeVerify send this message with GYUID_EMPTY when no gyuid is stored
         * anywhere.
         */
        public static final String GYUID_EMPTY_MSG = "SDK初始化失败";
        /**
         * 未进行初始化
         */
        public static final int NOT_INIT = 10002;
        public static final String NOT_INIT_MSG = "SDK未初始化";
        /**
         * 传入手机号为空
         */
        public static final int PARAMETER_PHONE_EMPTY = 10003;
        public static final String PARAMETER_PHONE_EMPTY_MSG = "手机号为空";
        /**
         * 要求验证的类型为空
         */
        public static final int PARAMETER_TYPE_EMPTY = 10004;
        public static final String PARAMETER_TYPE_EMPTY_MSG = "类型为空";
        /**
         * 传入验证码为空
         */
        public static final int PARAMETER_CODE_EMPTY = 10005;
        public static final String PARAMETER_CODE_EMPTY_MSG = "验证码为空";
        /**
         * 网络请求异常
         */
        public static final int EXCEPTION = 10006;
        public static final String EXCEPTION_MSG = "网络请求异常";
        /**
         * 服务器返回为空
         */
        public static final int RESULT_EMPTY = 10007;
        public static final String RESULT_EMPTY_MSG = "服务器数据返回异常";
        /**
         * 解析服务器返回结果异常
         */
        public static final int OBTAIN_ERROR = 10008;
        public static final String OBTAIN_ERROR_MSG = "服务器数据解析异常";
        /**
         * 短信验证码读取成功
         */
        public static final int SMS_GET_SUCCESS = 60000;
        /**
         * 短信验证码读取失败
         */
        public static final int SMS_GET_FAILED = 60001;
        public static final String SMS_GET_FAILED_MSG = "提取验证码失败";
        /**
         * 发送验证码过频繁
         */
        public static final int VERIFY_FREQUENCY_ERROR_MINUTELY = 40011;
        /**
         * verify sends this when the SMS or BI cooldown for the requested type has not yet
         * elapsed.
         */
        public static final String VERIFY_FREQUENCY_ERROR_MINUTELY_MSG = "发送频率过快";
        /**
         * 超过了客户二次接口设定的调用上限
         */
        public static final int BEYOND_VERIFY_AMOUNT_THRESHOLD = 40013;
        /**
         * verify sends this once today's request count has reached the daily limit.
         */
        public static final String BEYOND_VERIFY_AMOUNT_THRESHOLD_MSG = "超过验证接口允许的最大请求量";
        /**
         * 更新gyuid与device_id关系成功
         */
        public static final int REGISTER_INFO_UPDATE_REQUEST_SUCCESS = 20005;
        public static final String REGISTER_INFO_UPDATE_REQUEST_SUCCESS_MSG = "初始化成功";
        /**
         * BI验证成功
         */
        public static final int BI_VERIFY_SUCCESS = 20001;
        /**
         * 短信验证成功
         */
        public static final int SMS_VERIFY_SUCCESS = 20002;
        /**
         * 短信发送成功
         */
        public static final int SMS_SEND_SUCCESS = 20003;
        /**
         * gyuid与device_id关系注册成功
         */
        public static final int REGISTER_SUCCESS = 20004;
        /**
         * BI本地验证不通过，短信发送成功
         */
        public static final int BI_NOT_PASS_SMS_SEND_SUCCESS = 20006;
        /**
         * 缺少保留字段
         */
        public static final int NO_BASEINFO = 40001;
        /**
         * imsi序列过长
         */
        public static final int IMSI_BEYOND_LENGTH = 40002;
        /**
         * imsi序列为空
         */
        public static final int NO_IMSI_LIST = 40003;
        /**
         * APPID无效
         */
        public static final int APP_INVALID = 40004;
        /**
         * APPID为空
         */
        public static final int NO_APPID = 40005;
        /**
         * 应用信息错误
         */
        public static final int NO_APP_INFO = 40006;
        /**
         * 应用包名为空
         */
        public static final int NO_PKG_NAME = 40007;
        /**
         * 应用签名为空
         */
        public static final int NO_SIGNATURES = 40008;
        /**
         * gyuid无效
         */
        public static final int GYUID_INVALID = 40009;
        /**
         * 已经超过了客户二次接口设定的调用上限
         */
        public static final int VERIFY_FREQUENCY_ERROR_DAILY = 40010;
        /**
         * 验证方式错误
         */
        public static final int VERIFY_TYPE_INVALID = 40012;
        /**
         * 传入号码为空
         */
        public static final int NO_PHONE_NUMBER = 40014;
        /**
         * device结构为空
         */
        public static final int NO_DEVICE = 40015;
        /**
         * 服务器错误（服务正在启动，请联系管理员）
         */
        public static final int SERVICE_STARTING = 50000;
        /**
         * 内部执行错误
         */
        public static final int OTHER_ERROR = 50001;
        /**
         * 应用信息缺失
         */
        public static final int APP_INFO_LOADING = 50002;
        /**
         * BI验证失败
         */
        public static final int BI_VERIFY_FAILED = 90001;
        /**
         * 短信验证失败
         */
        public static final int SMS_VERIFY_FAILED = 90002;
        /**
         * 短信发送失败
         */
        public static final int SMS_SEND_FAILED = 90003;
        /**
         * device结构无效
         */
        public static final int DEVICE_INVALID = 90004;
        /**
         * 设备ID验证失败
         */
        public static final int DEVICE_ID_INVALID = 90005;
        public static final String DEVICE_ID_INVALID_MSG = "设备ID验证失败";
        /**
         * BI本地验证不通过，短信发送失败
         */
        public static final int BI_NOT_PASS_SMS_SEND_FAILED = 90006;
        public static final String BI_NOT_PASS_SMS_SEND_FAILED_MSG = "BI校验不通过，发送短信失败";

    }

    /**
     * value() is the string verify passes to AuthManager.requestVerify. Only SMS is compared
     * against, so any other constant takes the BI path.
     */
    public enum VerifyType {
        /**
         * 本环境进行云端接口验证(bi)
         */
        CLOUD("1"),
        /**
         * 让个验终端发送一条短信
         */
        SMS("2"),
        /**
         * 默认状态
         */
        DEFAULT("0");

        private String type;

        VerifyType(String type) {
            this.type = type;
        }

        public final String value() {
            return type;
        }
    }

}
