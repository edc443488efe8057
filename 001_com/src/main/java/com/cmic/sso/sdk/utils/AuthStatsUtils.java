/*
 * Keeps per-device counters of auth-page events in preferences and reports them. resetAuthCounters
 * zeroes five named counters, and incrementCounter adds one to any named counter. reportAuthInfo
 * reads those five counters into an AuthInfo and wraps its JSON with operator, network type, app
 * id, timestamps, SDK version and a trace id. It sends that to LogReporter in the background and
 * returns the counter JSON; it leaves the counters as they were.
 */
package com.cmic.sso.sdk.utils;

import android.content.Context;
import android.os.Bundle;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.net.model.AuthInfo;
import com.cmic.sso.sdk.report.AuthParams;
import com.cmic.sso.sdk.report.LogReporter;

import org.json.JSONObject;

public class AuthStatsUtils {
    /**
     * reset counters about the auth page
     */
    public static void resetAuthCounters(Context context) {
        PrefsUtils.putInt(context, "AuthPage", 0);
        PrefsUtils.putInt(context, "switch2SMS", 0);
        PrefsUtils.putInt(context, "returnByAuth", 0);
        PrefsUtils.putInt(context, "privacyPageInAuth", 0);
        PrefsUtils.putInt(context, "loginByAuth", 0);
    }

    /**
     * add one to a counter about the auth page
     */
    public static void incrementCounter(Context context, String counter) {
        // A missing key reads as 0, so the first call stores 1; a counter at 2 becomes 3.
        int count = PrefsUtils.getInt(context, counter, 0);
        PrefsUtils.putInt(context, counter, count + 1);
    }

    public static JSONObject reportAuthInfo(Context context, Bundle params) {
        JSONObject jsonObject = null;
        AuthInfo info = new AuthInfo();
        // Each count is turned into a string by appending "", e.g. 4 becomes "4".
        info.setAuthPageCount(PrefsUtils.getInt(context, "AuthPage", 0) + "");
        info.setLoginByAuthCount(PrefsUtils.getInt(context, "loginByAuth", 0) + "");
        info.setPrivacyPageCount(PrefsUtils.getInt(context, "privacyPageInAuth", 0) + "");
        info.setReturnByAuthCount(PrefsUtils.getInt(context, "returnByAuth", 0) + "");
        info.setSwitchToSmsCount(PrefsUtils.getInt(context, "switch2SMS", 0) + "");
        jsonObject = info.toJson();
        AuthParams logParams = new AuthParams();
        logParams.setOperator(SimInfo.getInstance(context).getOperator());
        logParams.setNetworkType(NetworkUtils.getNetworkType(context) + "");
        // Both branches set an empty uid and empty extraInfo; only appId differs, and getString
        // yields "" when the bundle has no "appid".
        if (params != null) {
            logParams.setUid("");
            logParams.setAppId(params.getString("appid", ""));
            logParams.setExtraInfo(new JSONObject());
        } else {
            logParams.setUid("");
            logParams.setAppId("");
            logParams.setExtraInfo(new JSONObject());
        }
        logParams.setEventData(jsonObject);
        // Start and end times are taken only around building the log, not around any auth event.
        logParams.setStartTime(DeviceUtils.getTimestamp());
        logParams.setSdkVersion(AuthnHelper.SDK_VERSION);
        logParams.setTraceId(AppInfoUtils.generateTraceId());
        logParams.setEndTime(DeviceUtils.getTimestamp());
        // The report runs on its own thread; the returned object is just the counter JSON, not the
        // full log.
        new LogReporter().report(context, logParams.toJson());
        return jsonObject;
    }

}
