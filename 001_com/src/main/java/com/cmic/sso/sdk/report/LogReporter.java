/*
 * Sends analytics log entries to a fixed HTTPS report endpoint. report starts a thread that wraps
 * one JSON object in a one-element array and passes it to sendLogs. sendLogs builds a request body
 * holding the app id, a timestamp, a Base64 signature of "appid@timestamp" made with the SDK
 * cipher, and the log array. postRequest serialises that body, posts it with HttpClient, and turns
 * the reply or failure into a resultCode/desc callback. The callback used by report ignores the
 * result.
 */
package com.cmic.sso.sdk.report;

import android.content.Context;

import com.cmic.sso.sdk.net.callback.ResultCallback;
import com.cmic.sso.sdk.net.model.Request;
import com.cmic.sso.sdk.net.model.RequestBody;
import com.cmic.sso.sdk.utils.AppInfoUtils;
import com.cmic.sso.sdk.utils.Base64Utils;
import com.cmic.sso.sdk.utils.CipherHelper;
import com.cmic.sso.sdk.utils.DeviceUtils;
import com.cmic.sso.sdk.utils.HttpClient;
import com.cmic.sso.sdk.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogReporter {
    private Context context;

    public void report(Context context, final JSONObject object) {
        this.context = context;
        Logger.logVerbose("SendLog", "log =====" + object.toString());
        // Network work runs on a new thread per call, so report returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportSingle(context, object);
            }
        }).start();
    }

    private void reportSingle(final Context context, JSONObject log) {
        JSONArray array = new JSONArray();
        array.put(log);
        // The empty callback drops both server replies and failures.
        LogReporter.sendLogs(context, array, new ResultCallback() {
            @Override
            public void onResult(String resultCode, String desc, JSONObject object) {

            }
        });
    }

    private static void sendLogs(Context context, JSONArray array, final ResultCallback callback) {
        RequestBody requestBody = new RequestBody();
        RequestBody.HeaderBuilder builder = new RequestBody.HeaderBuilder();
        RequestBody.DeviceParams params = new RequestBody.DeviceParams();
        String appid = AppInfoUtils.getAppId();
        params.setAppId(appid);
        // The signature covers appid and timestamp joined by "@", e.g. appid "A1" and timestamp
        // "T" give the bytes of "A1@T" before encryption and Base64.
        params.setTimestamp(DeviceUtils.getTimestamp());
        // sign "appid@timestamp" with the SDK cipher
        byte[] timeStampEncrypt = CipherHelper.getInstance(context).encrypt(
                (params.getAppId() + "@" + params.getTimestamp()).getBytes());
        String encryption = Base64Utils.encode(timeStampEncrypt);
        params.setSign(encryption);

        // A null array becomes an empty one, so the header always carries a logs array.
        if (array == null) {
            array = new JSONArray();
        }
        builder.setLogs(array);
        requestBody.setHeader(builder);
        requestBody.setParams(params);
        postRequest("https://wap.login-service.example:8443/log/logReport",
                requestBody, false, callback);
    }

    /**
     * Works for any Request type through its toJson; toJson is called twice, once for the log line
     * and once for the body sent.
     */
    public static <T extends Request> void postRequest(String url, T request, boolean isCert, final ResultCallback callback) {
        HttpClient client;
        Logger.logVerbose("SendLog", "request https url : " + url + ">>>>>>> PARAMS : "
                + request.toJson().toString());
        client = new HttpClient();
        client.request(url, request.toJson().toString(), isCert, new HttpClient.HttpCallback() {
            @Override
            public final void onSuccess(String response, String seqId) {
                Logger.logVerbose("SendLog", "request success , url : " + url + ">>>>result : " + response);
                try {
                    // Any exception while parsing the reply, or thrown by callback.onResult, lands
                    // in the catch and is rerouted to onFailure with the fixed code "102223".
                    JSONObject object = new JSONObject(response);
                    callback.onResult(object.optString("resultCode"), object.optString("desc"), object);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure("102223", "\u6570\u636e\u89e3\u6790\u5f02\u5e38");
                }
            }

            @Override
            public final void onFailure(String resultCode, String desc) {
                // Packs the code and description into JSON so the callback receives the same
                // resultCode/desc shape a server reply has.
                JSONObject json = new JSONObject();
                try {
                    json.put("resultCode", resultCode);
                    json.put("desc", desc);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.logVerbose("SendLog", "request failed , url : " + url + ">>>>>errorMsg : " + json.toString());
                // Only the failure path checks for a null callback.
                if (null != callback) {
                    callback.onResult(resultCode, desc, json);
                }
            }
        }, "POST", "");
    }
}
