/*
 * Registers the device with the verification server and sends phone and SMS verification requests,
 * attaching sensor samples and SIM details to the register call. Callers reach it through the
 * getInstance singleton. collectSensorsAndRegister subscribes a listener that fills sensorData per
 * sensor type, then requestRegister thins each type's events with sampleSensorEvents and posts
 * them. verifyPhone and verifySms first register when SdkContext has no register id, store the id
 * from the reply, and only then post their own request. The nested tasks either retry registration
 * on the timer field or post logs and reports under the current register id.
 */
package com.getui.gysdk.auth;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.getui.gysdk.CheckCallBack;
import com.getui.gysdk.GYManager;
import com.getui.gysdk.net.request.BaseRequest;
import com.getui.gysdk.net.request.LogRequest;
import com.getui.gysdk.net.request.RegisterRequest;
import com.getui.gysdk.net.request.ReportUmcRequest;
import com.getui.gysdk.net.request.ReportRequest;
import com.getui.gysdk.net.request.SmsVerifyRequest;
import com.getui.gysdk.net.request.VerifyRequest;
import com.getui.gysdk.net.response.VerifyResponse;
import com.getui.gysdk.net.callback.CheckResultCallback;
import com.getui.gysdk.net.callback.LogResultCallback;
import com.getui.gysdk.net.callback.RegisterResultCallback;
import com.getui.gysdk.net.callback.SmsResultCallback;
import com.getui.gysdk.net.callback.VerifyResultCallback;
import com.getui.gysdk.core.ErrorReporter;
import com.getui.gysdk.core.EventReporter;
import com.getui.gysdk.core.SdkContext;
import com.getui.gysdk.storage.PrefStore;
import com.getui.gysdk.net.HttpCallback;
import com.getui.gysdk.net.HttpClient;
import com.getui.gysdk.task.PendingAction;
import com.getui.gysdk.device.DeviceStateHelper;
import com.getui.gysdk.util.DateUtil;
import com.getui.gysdk.util.Logger;
import com.getui.gysdk.util.PhoneNumberFormatter;
import com.getui.gysdk.util.SimUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class GyRegisterClient {

    /**
     * Created lazily by getInstance, which also fills appContext from SdkContext on that first
     * creation.
     */
    private static GyRegisterClient instance;
    /**
     * May be replaced later by setContext; it is read only by sendVerifyRequest, which hands it to
     * DeviceStateHelper for non-cloud verify types.
     */
    private static Context appContext;

    /**
     * Only cancelTimer touches this field here, cancelling and clearing it; ReconnectTask stops
     * its retries through that call.
     */
    public Timer timer;

    /**
     * Counts registration attempts made by ReconnectTask; once it is above zero, the next run
     * stops the timer instead of retrying.
     */
    int reconnectCount = 0;

    /**
     * Checks twice so that only the first caller to take the lock creates the instance and
     * captures the SDK context.
     */
    public static GyRegisterClient getInstance() {
        if (instance == null) {
            synchronized (GyRegisterClient.class) {
                if (instance == null) {
                    instance = new GyRegisterClient();
                    appContext = SdkContext.getContext();
                }
            }
        }
        return instance;
    }

    public static void setContext(Context c) {
        try {
            appContext = c;
        } catch (Throwable e) {
        }
    }

    /**
     * Re-registers when the current client id differs from the one stored under
     * sdk.gy.registerid.cid, limited to 20 attempts per calendar day; an empty client id ends the
     * call at once.
     */
    public final void registerCidIfChanged() {
        boolean check = true;
        String cid = SdkContext.getCid();
        String dbCid = PrefStore.getInstance().getConfig().getString("sdk.gy.registerid.cid", "");
        if (TextUtils.isEmpty(cid)) {
            return;
        } else if (dbCid.equals(cid)) {
            return;
        } else {
            String lastDate = PrefStore.getInstance().getConfig().getString("sdk.gy.registerid.today.date", "");
            int total_count = 0;
            // The counter is read only when the stored date is today. On a new day total_count
            // stays 0, the date is rewritten, and the stored count becomes 1 after the attempt.
            // Example: a count of 19 today gives a register and stores 20; the next call reads 20
            // and skips.
            if (DateUtil.today().equals(lastDate)) {
                total_count = PrefStore.getInstance().getConfig().getInt("sdk.gy.registerid.count");
                if (total_count >= 20) {
                    check = false;
                }
            } else {
                PrefStore.getInstance().getConfig().putString("sdk.gy.registerid.today.date", DateUtil.today());
            }
            if (check) {
                collectSensorsAndRegister(new RegisterResultCallback());
                // The count rises when the attempt starts, not when it succeeds, since
                // registration completes asynchronously through the callback.
                PrefStore.getInstance().getConfig().putInt("sdk.gy.registerid.count", total_count + 1);
            }
        }
    }

    Map<Integer, JSONArray> sensorData = new HashMap();
    SensorEventListener sensorListener = new SensorEventListener() {
        public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        // Creates the type's array on the first event of that type, then appends the timestamp,
        // accuracy and values.
        public final void onSensorChanged(SensorEvent event) {
            try {
                int type = event.sensor.getType();
                if (sensorData.get(type) == null) {
                    sensorData.put(type, new JSONArray());
                }
                JSONObject st = new JSONObject();
                st.put("timestamp", event.timestamp);
                st.put("accuracy", event.accuracy);
                // Wrapping event.values in a list lets the JSONArray constructor convert the float
                // array, and get(0) takes back that converted element.
                st.put("values", new JSONArray(Arrays.asList(new float[][]{event.values})).get(0));
                sensorData.get(type).put(st);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Subscribes the shared listener to sensor types 3, 4, 9, 10 and 1, skipping any the device
     * lacks; a null manager throws inside the try and registers nothing.
     */
    private void registerSensors(SensorManager sm, int sensorSamplingRate) {
        try {
            if (sm.getDefaultSensor(3) != null) {
                sm.registerListener(this.sensorListener, sm.getDefaultSensor(3), sensorSamplingRate);
            }
            if (sm.getDefaultSensor(4) != null) {
                sm.registerListener(this.sensorListener, sm.getDefaultSensor(4), sensorSamplingRate);
            }
            if (sm.getDefaultSensor(9) != null) {
                sm.registerListener(this.sensorListener, sm.getDefaultSensor(9), sensorSamplingRate);
            }
            if (sm.getDefaultSensor(10) != null) {
                sm.registerListener(this.sensorListener, sm.getDefaultSensor(10), sensorSamplingRate);
            }
            if (sm.getDefaultSensor(1) != null) {
                sm.registerListener(this.sensorListener, sm.getDefaultSensor(1), sensorSamplingRate);
            }
        } catch (Exception e) {
        }
    }

    public final void collectSensorsAndRegister(final HttpCallback callback) {
        try {
            final SensorManager manager = (SensorManager) SdkContext.getContext().getSystemService("sensor");
            // With no register id, the request is sent straight away, so it carries only the
            // samples sensorData already held; the listener is removed right after.
            if (TextUtils.isEmpty(SdkContext.getRegisterId())) {
                registerSensors(manager, SensorManager.SENSOR_DELAY_UI);
                requestRegister(callback);
                if (manager != null) {
                    manager.unregisterListener(this.sensorListener);
                    return;
                }
                return;
            }
            // With an id, sampling runs at the normal rate for 2000 ms before the task below
            // unregisters and sends.
            registerSensors(manager, SensorManager.SENSOR_DELAY_NORMAL);
            // This is a local Timer, not the timer field, so cancelTimer cannot stop it. Its task
            // cancels it, so its thread ends once the request is sent.
            final Timer timer = new Timer();
            TimerTask cr = new TimerTask() {
                @Override
                public final void run() {
                    // Cancelling first ends the one-shot timer's thread after this run;
                    // unregistering before the request stops further events from being added while
                    // requestRegister reads sensorData.
                    timer.cancel();
                    if (manager != null) {
                        manager.unregisterListener(GyRegisterClient.this.sensorListener);
                    }
                    requestRegister(callback);
                }
            };
            timer.schedule(cr, 2000);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the register body from device, SIM and UMC data plus one {type, event} entry per
     * sensor type, and posts it to the base URL. The register id and token come from SdkContext
     * and can be empty on a first registration.
     */
    private void requestRegister(HttpCallback callback) {
        try {
            Logger.log("start create requestRegister info");
            EventReporter.report("10100");
            BaseRequest request = BaseRequest.create(SdkContext.getAppKey(), SdkContext.getCid(), SdkContext.getDeviceId(), SdkContext.getDeviceInfo(), SimUtil.getSimInfo(SdkContext.getContext()), SimUtil.hasUmc());
            JSONArray sensorArr = new JSONArray();
            for (Integer type : this.sensorData.keySet()) {
                JSONObject sensor = new JSONObject();
                sensor.put("type", type.intValue());
                sensor.put("event", sampleSensorEvents(this.sensorData.get(type)));
                sensorArr.put(sensor);
            }
            request.sensors = sensorArr;
            String registerId = SdkContext.getRegisterId();
            String token = SdkContext.getToken();
            RegisterRequest register = new RegisterRequest();
            register.registerId = registerId;
            register.baseRequest = request;
            register.token = token;
            register.setTimestamp(System.currentTimeMillis());
            HttpClient.getInstance().post(buildUrl("/v2/gy/register"), register.toJson().getBytes(), callback);
        } catch (Exception e) {
        }
    }

    // Keeps roughly 20 evenly spaced events when there are more
    private static JSONArray sampleSensorEvents(JSONArray sensorEvents) {
        try {
            int len = sensorEvents.length();
            JSONArray newData = null;
            if (len > 20) {
                // Integer division decides the spacing: 45 events give step 2 and keep 23 (indices
                // 0, 2 … 44); 100 give step 5 and keep 20; 21 to 39 give step 1, so the array is
                // returned whole.
                int step = len / 20;
                if (step > 1) {
                    newData = new JSONArray();
                    for (int i = 0; i < len; i += step) {
                        newData.put(sensorEvents.get(i));
                    }
                }
            }
            if (newData == null) {
                return sensorEvents;
            }
            return newData;
        } catch (Exception e) {
            // Any read failure falls back to the unsampled array.
            return sensorEvents;
        }
    }

    /**
     * Runs the action now when a register id exists; otherwise the action goes to
     * RegisterResultCallback and registration starts.
     */
    public final void ensureRegistered(final PendingAction action) {
        if (TextUtils.isEmpty(SdkContext.getRegisterId())) {
            collectSensorsAndRegister(new RegisterResultCallback(action));
        } else {
            action.execute();
        }
    }

    public final void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Registers first when there is no register id. The reply is parsed as a VerifyResponse: codes
     * 29002 and 29001 store the new id and registration time before the verify request is sent,
     * and any other code goes to ErrorReporter with the server's message.
     */
    public final void verifyPhone(final String appId, final String verifyType, final String token) {
        try {
            if (TextUtils.isEmpty(SdkContext.getRegisterId())) {
                collectSensorsAndRegister(new HttpCallback() {
                    @Override
                    public void onResponse(String data) {
                        VerifyResponse response = VerifyResponse.parse(data);
                        if (response.code == 29002 || response.code == 29001) {
                            SdkContext.setRegisterId(response.registerId);
                            SdkContext.setRegisterTime(System.currentTimeMillis());
                            GyRegisterClient.sendVerifyRequest(appId, verifyType, token);
                            return;
                        }
                        ErrorReporter.getInstance().onResult(response.code, response.message);
                    }
                });
            } else {
                sendVerifyRequest(appId, verifyType, token);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the verify request with area code 0086 and sub-type 0 fixed. verifyType must not be
     * null, since equals is called on it.
     */
    private static void sendVerifyRequest(String appId, String verifyType, String token) {
        String areaCode = "0086";
        String subType = "0";
        EventReporter.report("10200");
        BaseRequest request = BaseRequest.create(SdkContext.getAppKey(), SdkContext.getCid(), SdkContext.getDeviceId(), SdkContext.getDeviceInfo());
        boolean hasUMC = SimUtil.hasUmc();
        JSONObject extInfo = new JSONObject();
        // A failure while filling extInfo keeps the fields already put, and the request is still
        // sent.
        try {
            extInfo.put("subType", subType);
            extInfo.put("hasUMC", hasUMC);
            // Non-digits are stripped from the stored number before it is formatted.
            extInfo.put("umcPN", PhoneNumberFormatter.format(SimUtil.getProperty(SdkContext.getContext(), "securityphone").replaceAll("\\D", "")));
            extInfo.put("umcIMSI", SimUtil.getProperty(SdkContext.getContext(), "preimsi"));
        } catch (Exception e) {
        }
        String registerId = SdkContext.getRegisterId();
        VerifyRequest verifyRequest = new VerifyRequest();
        verifyRequest.verifyType = verifyType;
        verifyRequest.appId = appId;
        verifyRequest.baseRequest = request;
        verifyRequest.areaCode = areaCode;
        verifyRequest.registerId = registerId;
        verifyRequest.token = token;
        verifyRequest.setTimestamp(System.currentTimeMillis());
        verifyRequest.extInfo = extInfo;
        // For any type other than CLOUD, DeviceStateHelper gets the context and log tag, and the
        // verify cache is cleared before posting.
        if (!verifyType.equals(GYManager.VerifyType.CLOUD.value())) {
            DeviceStateHelper.setContext(appContext);
            DeviceStateHelper.setTag(Logger.tag);
            SdkContext.setVerifyCache("");
        }
        HttpClient.getInstance().post(buildUrl("/v2/gy/verify"), verifyRequest.toJson().getBytes(), new VerifyResultCallback());
    }

    /**
     * The init check comes first, so an uninitialised SDK reports 10002 whatever the input.
     * Otherwise only a non-empty value of exactly 32 characters passes, and anything else reports
     * 10003.
     */
    public static boolean isValidPhone(String phone) {
        if (!SdkContext.isInitialized()) {
            ErrorReporter.getInstance().onResult(10002, "未初始化");
            return false;
        } else if (!TextUtils.isEmpty(phone) && phone.length() == 32) {
            return true;
        } else {
            ErrorReporter.getInstance().onResult(10003, "手机号有误");
            return false;
        }
    }

    /**
     * Same register-then-send flow as verifyPhone, but the follow-up posts the phone and token to
     * the SMS verify endpoint.
     */
    public final void verifySms(final String appId, final String phone, final String token) {
        try {
            if (TextUtils.isEmpty(SdkContext.getRegisterId())) {
                collectSensorsAndRegister(new HttpCallback() {
                    @Override
                    public void onResponse(String data) {
                        VerifyResponse response = VerifyResponse.parse(data);
                        if (response.code == 29002 || response.code == 29001) {
                            SdkContext.setRegisterId(response.registerId);
                            SdkContext.setRegisterTime(System.currentTimeMillis());
                            sendSmsVerify(appId, phone, token);
                            return;
                        }
                        ErrorReporter.getInstance().onResult(response.code, response.message);
                    }
                });
            } else {
                sendSmsVerify(appId, phone, token);
            }
        } catch (Exception e) {
        }
    }

    private static void sendSmsVerify(String appId, String phone, String token) {
        DeviceStateHelper.getInstance();
        BaseRequest request = BaseRequest.create(SdkContext.getAppKey(), SdkContext.getCid(), SdkContext.getDeviceId(), SdkContext.getDeviceInfo());
        String registerId = SdkContext.getRegisterId();
        SmsVerifyRequest verifyRequest = new SmsVerifyRequest();
        verifyRequest.phone = phone;
        verifyRequest.token = token;
        verifyRequest.registerId = registerId;
        verifyRequest.appId = appId;
        verifyRequest.baseRequest = request;
        verifyRequest.setTimestamp(System.currentTimeMillis());
        // SmsResultCallback is given the token.
        HttpClient.getInstance().post(buildUrl("/v2/gy/sms_verify"), verifyRequest.toJson().getBytes(), new SmsResultCallback(token));
    }

    /**
     * Plain concatenation, so method must carry its leading slash, as in /v2/gy/register.
     */
    static String buildUrl(String method) {
        return SdkContext.getBaseUrl() + method;
    }

    public static String buildFallbackUrl(String method) {
        return SdkContext.getFallbackUrl() + method;
    }

    /**
     * Posts through HttpClient.postDirect with action passed as given rather than joined to the
     * base URL, and wraps rs in CheckResultCallback.
     */
    public static void postRequest(String action, ReportRequest request, CheckCallBack rs) {
        HttpClient.getInstance();
        HttpClient.postDirect(action, request.toJson().getBytes(), new CheckResultCallback(rs));
    }

    /**
     * Retry step for the timer field. The first run with no register id starts one registration
     * and bumps reconnectCount. Any later run, or one that finds an id, refreshes the register
     * time when an id exists and cancels the timer. Example: run 1 (count 0, no id) registers; run
     * 2 sees count 1 and stops.
     */
    static final class ReconnectTask extends TimerTask {
        final GyRegisterClient client;

        ReconnectTask(GyRegisterClient client) {
            this.client = client;
        }

        @Override
        public final void run() {
            try {
                if (this.client.reconnectCount > 0 || !TextUtils.isEmpty(SdkContext.getRegisterId())) {
                    if (!TextUtils.isEmpty(SdkContext.getRegisterId())) {
                        SdkContext.setRegisterTime(System.currentTimeMillis());
                    }
                    this.client.cancelTimer();
                } else {
                    this.client.collectSensorsAndRegister(new RegisterResultCallback());
                    this.client.reconnectCount++;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uploads every stored log entry to /v2/gy/log under the current register id. An empty store
     * sends nothing, and a single entry that is not valid JSON aborts the whole upload.
     */
    static final class LogUploadTask implements PendingAction {
        final GyRegisterClient client;

        LogUploadTask(GyRegisterClient client) {
            this.client = client;
        }

        @Override
        public final void execute() {
            try {
                JSONArray arr = new JSONArray();
                List<String> list = PrefStore.getInstance().getLogStore().getAll();
                if (list.size() > 0) {
                    for (String o : list) {
                        arr.put(new JSONObject(o));
                    }
                    String registerId = SdkContext.getRegisterId();
                    LogRequest req = new LogRequest();
                    req.registerId = registerId;
                    req.logs = arr;
                    req.setTimestamp(System.currentTimeMillis());
                    HttpClient.getInstance().post(GyRegisterClient.buildUrl("/v2/gy/log"), req.toJson().getBytes(), new LogResultCallback());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts the given report to /v2/gy/reportumc with device details and the register id; the
     * reply goes to NoopCallback, so nothing here acts on it.
     */
    public static final class RegisterTask implements PendingAction {
        final GyRegisterClient client;
        final JSONObject report;

        public RegisterTask(GyRegisterClient client, JSONObject report) {
            this.client = client;
            this.report = report;
        }

        @Override
        public final void execute() {
            try {
                BaseRequest baseRequest = BaseRequest.create(SdkContext.getAppKey(), SdkContext.getCid(), SdkContext.getDeviceId(), SdkContext.getDeviceInfo());
                String registerId = SdkContext.getRegisterId();
                ReportUmcRequest request = new ReportUmcRequest();
                request.registerId = registerId;
                request.baseRequest = baseRequest;
                request.report = this.report;
                request.setTimestamp(System.currentTimeMillis());
                HttpClient.getInstance().post(GyRegisterClient.buildUrl("/v2/gy/reportumc"), request.toJson().getBytes(), new NoopCallback(this));
            } catch (Exception e) {
            }
        }
    }
}
