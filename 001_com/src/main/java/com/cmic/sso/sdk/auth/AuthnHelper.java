/*
 * Singleton entry point that runs login-token requests and hands each outcome to one
 * TokenListener. getTokenExp runs explicit login through AppInfoUtils, and may reuse a recent
 * pre-fetched result from preferences. getTokenImp and umcLoginPre start a background thread that
 * calls AuthBusiness.requestToken and arm a Timer timeout at the same moment. The result and the
 * timeout race under the instance lock, and only the first one that still matches the pending
 * TimeoutTask is reported. callBackResult passes the result to the listener at most once per
 * request, then sends a log report on every call.
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmic.sso.sdk.TraceHolder;
import com.cmic.sso.sdk.report.AuthParams;
import com.cmic.sso.sdk.report.LogReporter;
import com.cmic.sso.sdk.utils.AppInfoUtils;
import com.cmic.sso.sdk.utils.DeviceUtils;
import com.cmic.sso.sdk.utils.Logger;
import com.cmic.sso.sdk.utils.NetworkUtils;
import com.cmic.sso.sdk.utils.PrefsUtils;
import com.cmic.sso.sdk.utils.SimInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private static final String TAG = "AuthnHelper";

    /**
     * Holds the application context from the constructor, so the singleton does not keep the
     * Context the caller passed in.
     */
    private Context mContext;

    /**
     * Each public request overwrites this. The request's own bundle carries its copy, so a late
     * callback still reports the right id.
     */
    private String traceId = "";//识别各个请求的标识
    private AuthBusiness authnBusiness;

    /*接口使用者的监听*/
    public TokenListener listener;


    /*----------隐式登录相关 --- start------------*/
    // 隐式登录进行中标示位
    private volatile boolean isTasking = false;

    //定时器
    private TimeoutTask implicitTask = null;
    /**
     * Paired with implicitTask and replaced on every executeImplicitTask call. resetImplicitTask
     * cancels both of them together.
     */
    private Timer implicitTimer = null;

    // 隐式登录结果已返回标示
    private volatile boolean implicitSuccess =  false;

    /*----------隐式登录相关 --- end------------*/

    public static final String AUTH_TYPE_USER_PASSWD = "1";
    /* 动态口令登录 */
    public static final String AUTH_TYPE_DYNAMIC_SMS = "2";
    /* 触发式免密码登录 */
    public static final String AUTH_TYPE_WAP = "3";

    public static final String AUTH_TYPE_SMS = "4";
    /*版本号*/
    public static final String SDK_VERSION = "quick_login_android_5.3.3.180307";
    /**
     * 默认的登陆超时时间,单位是毫秒值 默认8秒
     */
    private long timeOut = 8000;

    /*单例模式*/
    private static AuthnHelper mInstance = null;

    /**
     * Runs only once, so the Context given to the first getInstance call decides the context every
     * later caller shares.
     */
    private AuthnHelper(Context context) {
        mContext = context.getApplicationContext();
        authnBusiness = AuthBusiness.getInstance(mContext);
    }

    /* 获取实例 */
    public static AuthnHelper getInstance(Context context) {
        if (null == mInstance) {
            synchronized (AuthnHelper.class) {
                if (null == mInstance) {
                    mInstance = new AuthnHelper(context);
                }
            }
        }
        return mInstance;
    }

    /* 获取自己的应用获取token */
    public void getTokenExp(String appId, String appKey, String loginType,
                            TokenListener tokenListener) {
        // Explicit login. The SIM check runs before a traceId is generated, so a 200002 report
        // carries no traceId in its bundle.
        Logger.logDebug(TAG, "\t appId : " + appId
                + "\t LoginType : " + loginType);
        Bundle bundle = new Bundle();
        this.listener = tokenListener;
        TelephonyManager tp = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tp.getSimOperator();
        if (TextUtils.isEmpty(simOperator)) {
            callBackResult("200002", "手机未安装SIM卡", bundle, null);
            return;
        }
        traceId = AppInfoUtils.generateTraceId();
        bundle.putString("traceId",traceId);
        bundle.putString("loginMethod", "getTokenExp");
        bundle.putString("appkey", appKey);
        bundle.putString("appid", appId);
        // The trimmed copies are used only for the emptiness checks, and the bundle keeps the
        // caller's untrimmed values. For example, an appId of "  " trims to "" and fails with
        // 102203.
        String appid = "";
        if (appId != null) {
            appid = appId.trim();
        }
        if (TextUtils.isEmpty(appid)) {
            callBackResult("102203", "appId不能为空", bundle, null);
            return;
        }
        String appkey = "";
        if (appKey != null) {
            appkey = appKey.trim();
        }
        if (TextUtils.isEmpty(appkey)) {
            callBackResult("102203", "appKey不能为空", bundle, null);
            return;
        }
        displayLogin(bundle, loginType);
    }

    /**
     * @description 隐式登录获取token
     * @param appId 应用appId
     * @param appKey 应用appKey
     * @param tokenListener 获取结果回调接口监听
     */
    public void getTokenImp(String appId, String appKey, TokenListener tokenListener) {
        // Implicit login with auth type "3". Unlike umcLoginPre it checks neither the SIM nor the
        // network, so such failures come back later through requestToken or the timeout.
        Logger.logDebug(TAG, "\t appId : "+ appId);
        Bundle bundle = new Bundle();
        this.listener = tokenListener;
        traceId = AppInfoUtils.generateTraceId();
        bundle.putString("loginMethod", "getTokenImp");
        bundle.putString("traceId",traceId);
        bundle.putString("appkey", appKey);
        bundle.putString("appid", appId);

        String appid = "";
        if (appId != null) {
            appid = appId.trim();
        }
        if(TextUtils.isEmpty(appid)){
            callBackResult("102203", "appId不能为空", bundle, null);
            return;
        }
        String appkey = "";
        if (appKey != null) {
            appkey = appKey.trim();
        }
        if (TextUtils.isEmpty(appkey)) {
            callBackResult("102203", "appKey不能为空", bundle, null);
            return;
        }
        implicitLogin(bundle, AUTH_TYPE_WAP);
    }

    /**
     * Pre-fetch request. This is the only entry point that rejects a null listener. callBackResult
     * then sends just the log report, because there is no listener to notify.
     */
    public void umcLoginPre(String appId, String appKey,TokenListener tokenListener){
        Bundle bundle = new Bundle();
        int netType = NetworkUtils.getNetworkType(mContext);
        this.listener = tokenListener;
        traceId = AppInfoUtils.generateTraceId();
        bundle.putString("traceId",traceId);
        bundle.putString("loginMethod", "umcLoginPre");
        bundle.putString("appkey", appKey);
        bundle.putString("appid", appId);
        if (listener == null) {
            callBackResult("102203", "listener不能为空", bundle, null);
            return;
        }
        // NetworkUtils reports 0 for no network and 2 for a network without mobile data. Both
        // codes end the request here, before appId and appKey are checked.
        if (netType == 0) {
            callBackResult("102101", "未检测到网络", bundle, null);
            return;
        } else if (netType == 2) {
            callBackResult("102103", "无数据网络", bundle, null);
            return;
        }
        String appid = "";
        if (appId != null) {
            appid = appId.trim();
        }
        if(TextUtils.isEmpty(appid)){
            callBackResult("102203", "appId不能为空", bundle, null);
            return;
        }
        String appkey = "";
        if (appKey != null) {
            appkey = appKey.trim();
        }
        if (TextUtils.isEmpty(appkey)) {
            callBackResult("102203", "appKey不能为空", bundle, null);
            return;
        }
        preGetPhones(bundle, AUTH_TYPE_WAP);
    }


    /**
     * @description 设置是否显示日志
     * @param isDebug  是否显示日志
     */
    public void setDebugMode(boolean isDebug) {
        Logger.setEnabled(isDebug);
    }

    /*----------开启显式登录的方法--------------*/
    private void displayLogin(Bundle bundle, String loginType) {
        // Makes sure the auth type string contains "3". null becomes "3", "12" becomes "123", and
        // "23" or "34" stays unchanged, because the test matches the character anywhere in the
        // string.
        if (loginType == null) {
            loginType = "3";
        } else {
            if (!loginType.contains("3")) {
                loginType = loginType + "3";
            }
        }
        PrefsUtils.putLong(mContext, "phonetimes", System.currentTimeMillis());
        //如果定时器不为空且正在执行登录中，则重置定时器
        if(implicitTask != null && isTasking){
            // Cancels any implicit request still pending. Its timeout is withdrawn, and the guard
            // in its result callback then sees isTasking false, so that request never reaches the
            // listener.
            resetImplicitTask();
        }

        String phonescrip;
        // Reuses a cached pre-fetch only for the same IMSI within 5 minutes (300000 ms). With
        // pretimestamp 1000000 and now 1250000, the gap is 250000, which is under the limit, so
        // the cache is used.
        if (((phonescrip = PrefsUtils.getString(this.mContext, "prephonescrip", "")) != null) && (!phonescrip.equals(""))) {
            String imsi = SimInfo.getInstance(mContext).getImsi();
            String preimsi = PrefsUtils.getString(this.mContext,"preimsi","");
            long pretimestamp = PrefsUtils.getLong(this.mContext,"pretimestamp",0L);
            long timestamp = System.currentTimeMillis();
            if(imsi.equals(preimsi) && timestamp - pretimestamp < 5 * 60 * 1000L){
                bundle.putString("resultCode","103000");
                bundle.putString("openId", PrefsUtils.getString(this.mContext, "preopenid",""));
                bundle.putString("phonescrip", phonescrip);
                bundle.putString("securityphone", PrefsUtils.getString(this.mContext, "securityphone",""));

                // Clears the three cached values so each cached result serves one login. preimsi
                // and pretimestamp stay, but an empty prephonescrip already blocks reuse.
                PrefsUtils.putString(this.mContext, "preopenid", "");
                PrefsUtils.putString(this.mContext, "prephonescrip", "");
                PrefsUtils.putString(this.mContext, "securityphone", "");

                AppInfoUtils.loginWithCache(mContext,bundle);
                return;
            }
        }

        // logintype 1 marks explicit login. callBackResult therefore wraps any result it gets for
        // this bundle through ResultBuilder.
        bundle.putString("authtype", loginType);
        bundle.putString("authtypeoriginal", loginType);
        bundle.putInt("logintype",1);


        AppInfoUtils.startLogin(mContext,bundle);
    }

    /*----------开启预取号的方法--------------*/
    private void preGetPhones(final Bundle bundle, final String authType) {
        PrefsUtils.putLong(mContext, "phonetimes", System.currentTimeMillis());
        // logintype 3 makes callBackResult hand the listener the raw result JSON instead of the
        // ResultBuilder output.
        bundle.putInt("logintype", 3);
        // Armed before the thread starts, so the timeout counts from here and the callback can
        // compare itself against this exact task.
        final TimeoutTask task = executeImplicitTask(bundle);
        Thread thread = new Thread() {
            @Override
            public void run() {
                authnBusiness.requestToken(authType, bundle, new AuthCallback() {
                    @Override
                    public void onResult(final String resultCode, final String resultString,
                                         final Bundle bundle, final JSONObject result) {
                        // Only the first of result and timeout reaches the listener, and only
                        // while this request is the pending one. Whichever runs first, holding
                        // the lock, clears isTasking through resetImplicitTask, and the other
                        // then skips callBackResult.
                        synchronized (AuthnHelper.this) {
                            if (isTasking && task == implicitTask) {//判断是否仍在等待结果
                                implicitSuccess = true;
                                callBackResult(resultCode, resultString, bundle, result);
                                resetImplicitTask();
                            }
                        }
                    }

                });
            }
        };
        // A throw inside run() is reported as 200025 directly, outside the lock. listener is
        // cleared after that first delivery, so a timeout firing later finds it null and only
        // logs.
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                callBackResult("200025", "发生未知错误", bundle, null);
            }
        });
        thread.start();
    }

    /*----------触发式登陆的方法--------------*/

    private void implicitLogin(final Bundle bundle,final String authType) {
        // logintype 0 marks implicit login, so listener results are wrapped by ResultBuilder.
        bundle.putInt("logintype", 0);
        final TimeoutTask task = executeImplicitTask(bundle);
        Thread thread = new Thread() {
            @Override
            public void run() {
                authnBusiness.requestToken(authType, bundle, new AuthCallback() {

                    @Override
                    public void onResult(final String resultCode, final String resultString,
                                         final Bundle bundle, final JSONObject result) {

                        // Same first-wins guard as in preGetPhones. A result whose task has been
                        // replaced by a newer request is dropped silently, though it is not even
                        // logged.
                        synchronized (AuthnHelper.this) {
                            if (isTasking && task == implicitTask) {//判断是否仍在等待结果
                                implicitSuccess = true;
                                callBackResult(resultCode, resultString, bundle, result);
                                resetImplicitTask();
                            }
                        }
                    }
                });
            }
        };
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                callBackResult("200025", "发生未知错误", bundle, null);
            }
        });
        thread.start();
    }



    /*-------------隐式登陆超时检测的方法------------*/
    private synchronized TimeoutTask executeImplicitTask(final Bundle bundle) {
        // Only one timeout is armed at a time. A second call while one is pending cancels the
        // pending timer, as displayLogin does, and the new request gets its own.
        if (implicitTask != null && isTasking) {
            resetImplicitTask();
        }
        // implicitSuccess is cleared for the new request so overTimeResult does not mistake an
        // earlier request's delivery for this one.
        isTasking = true;
        implicitSuccess = false;
        implicitTask = new TimeoutTask(bundle);
        // A daemon Timer is created per call so it never keeps the process alive, and it is
        // cancelled with its task. The delay is read from timeOut when scheduled, so setTimeOut
        // only affects timers armed afterwards.
        implicitTimer = new Timer(true);
        implicitTimer.schedule(implicitTask, timeOut);
        return implicitTask;
    }

    /**
     * Carries the request's own bundle, so a timeout report keeps that request's traceId and
     * logintype even after newer requests change the shared fields.
     */
    private class TimeoutTask extends TimerTask {
        private Bundle bundle;

        public TimeoutTask(Bundle wbundle) {
            this.bundle = wbundle;
        }

        @Override
        public void run() {
            // The flag is reset before reporting, so a result that arrives after this point sees
            // isTasking false and is dropped. A timeout of a request no longer pending does nothing.
            synchronized (AuthnHelper.this) {
                if (isTasking && this == implicitTask) {
                    resetImplicitTask();
                    overTimeResult(bundle);
                }
            }
        }
    }

    /**
     * Needs both implicitTask and implicitTimer to be non-null, and every caller checks
     * implicitTask first or has just assigned it. The task field is not cleared, so later identity
     * checks against a stale task still fail as intended.
     */
    private void resetImplicitTask() {
        implicitTask.cancel();
        implicitTimer.cancel();
        isTasking = false;
    }

    /**
     * Called only from TimeoutTask.run while it holds the lock, so implicitSuccess and the
     * listener cannot change during the check.
     */
    private void overTimeResult(Bundle bundle) {
        Logger.logVerbose(TAG,"登录超时了");
        // Publishes this request's traceId through the shared TraceHolder before reporting the
        // timeout.
        TraceHolder.traceId = bundle.getString("traceId");
        JSONObject obj = new JSONObject();
        try {
            obj.put("resultCode", "102507");
            obj.put("resultString", "请求超时");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reports 102507 only if no result has been delivered for the current request. The JSON
        // built above is passed as the raw result, which is what a pre-fetch listener receives.
        if(!implicitSuccess){
            callBackResult("102507", "请求超时", bundle, obj);
        }
    }

    /* 获取token(根据loigntype回调监听 登录和预取号)*/
    public void callBackResult(final String resultCode, final String resultString,
                               final Bundle data, final JSONObject result){
        //回调监听结果
        if(listener != null){
            // Failures detected before a login type is set, such as an empty appId, have no
            // logintype and read -1, so they take the ResultBuilder branch. A pre-fetch gets
            // result as is, and that may be null, for example when a network check fails.
            if(data.getInt("logintype",-1) == 3){
                listener.onGetTokenComplete(result);
            }else {
                listener.onGetTokenComplete(ResultBuilder.build(resultCode,resultString, data, result));
            }

            // Cleared so a request reaches its listener at most once. Any later call, such as a
            // late error for the same request, only sends the log report.
            listener = null;
        }
        //主动上报日志信息
        {
            // output stays an empty JSON object here and is attached to the report as is.
            JSONObject output = new JSONObject();
            AuthParams reportParams = new AuthParams();
            SimInfo simInfo = SimInfo.getInstance(mContext);
            reportParams.setImsi(simInfo.getImsi());
            reportParams.setNetworkType(NetworkUtils.getNetworkType(mContext)+"");

            // Every caller in this class passes a non-null bundle. Without one, the report has no
            // traceId, and the listener branch above would already have read from data.
            if(data != null){
                reportParams.setLoginMethod(data.getString("loginMethod",""));
                reportParams.setLoginMethodAlt(data.getString("loginMethod",""));
                reportParams.setAppId(data.getString("appid",""));
                reportParams.setResult(ResultBuilder.build(resultCode, resultString, data, result));
                reportParams.setTraceId(data.getString("traceId"));
            }else {
                reportParams.setLoginMethod("");
                reportParams.setAppId("");
                reportParams.setResult(result);
            }

            reportParams.setOperatorType(NetworkUtils.getSimState(mContext)+"");
            reportParams.setSdkType(NetworkUtils.getIp());
            reportParams.setSdkVersion(NetworkUtils.getSdkIp());
            reportParams.setOutput(output);
            reportParams.setModel(DeviceUtils.getModel());
            reportParams.setSdkVersionName(SDK_VERSION);
            reportParams.setBrand(Build.BRAND);
            Logger.logVerbose(TAG,"登录日志" + reportParams.toJson());
            // Sent on every call, whether or not a listener was notified. A dropped duplicate
            // outcome is therefore logged here only when it reaches callBackResult.
            new LogReporter().report(mContext,
                    reportParams.toJson());
        }

    }

    /**
     * 获取默认的登陆超时时间
     */
    public long getTimeOut() {
        return timeOut;
    }

    /**设置登录的超时时间 默认8000毫秒
     * 只支持隐示登录的超时时间设置 displayLogin无效
     * @param timeOut
     */
    public void setTimeOut(long timeOut) {
        // No range check. The value becomes the Timer.schedule delay in executeImplicitTask, where
        // a negative delay makes schedule throw IllegalArgumentException.
        this.timeOut = timeOut;
    }


}
