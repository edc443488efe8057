package com.getui.gysdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.device.DidStore;
import com.getui.gysdk.net.TaskDispatcher;
import com.getui.gysdk.net2.AuthManager;
import com.getui.gysdk.sms.SmsCodeManager;
import com.getui.gysdk.storage.DaoManager;
import com.getui.gysdk.storage.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.SmsInbox;
import stubs.StandInService;

/**
 * The host app of the tests: its manifest (src/test/AndroidManifest.xml) gives GY_APPID and the
 * SMS permissions; it points the SDK at the stand-in through the settings and records every
 * broadcast the SDK sends.
 */
final class Host {
    static final String APP_ID = "hostAppId01";
    final Application app = RuntimeEnvironment.getApplication();
    final List<Intent> broadcasts = new ArrayList<>();
    StandInService service;

    /** A new process: the SDK's statics are cleared and the stand-in is started. */
    Host() throws Exception {
        restart();
        service = new StandInService();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(GYManager.GY_BROADCAST_ACTION), Context.RECEIVER_NOT_EXPORTED);
    }

    /** Writes settings to the SDK's settings table, as the hosts are given. */
    void setting(String key, String value) {
        SdkConfig.setContext(app);
        DaoManager.getInstance().getConfigDao().putString(key, value);
    }

    /** Points both hosts at the stand-in, then calls init and waits for the gyuid. */
    String initRegistered() {
        setting("sdk.gy.business.host", service.url());
        setting("sdk.gy.fetch.key.host", service.url());
        GYManager.getInstance().init(app);
        await(() -> !SdkConfig.getGyuid().isEmpty());
        return SdkConfig.getGyuid();
    }

    /** Waits for the next broadcast with this code and returns its msg. */
    String awaitBroadcast(int code) {
        final String[] msg = new String[1];
        await("broadcast " + code + " after " + codes(), () -> {
            for (Intent intent : broadcasts) {
                if (intent.getIntExtra("code", -1) == code) {
                    broadcasts.remove(intent);
                    msg[0] = intent.getStringExtra("msg");
                    return true;
                }
            }
            return false;
        });
        return msg[0];
    }

    /** The codes broadcast so far, in order. */
    List<Integer> codes() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> codes = new ArrayList<>();
        for (Intent intent : broadcasts) {
            codes.add(intent.getIntExtra("code", -1));
        }
        return codes;
    }

    /** The last request the stand-in read on this path. */
    org.json.JSONObject awaitRequest(String path, int result) {
        final org.json.JSONObject[] found = new org.json.JSONObject[1];
        await(() -> {
            synchronized (service.requests) {
                for (org.json.JSONObject request : service.requests) {
                    if (path.equals(request.optString("path")) && request.optInt("result") == result) {
                        found[0] = request;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void await(BooleanSupplier condition) {
        await("timed out", condition);
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                fail();
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Stops the stand-in and waits until the SDK's requests have ended, so none reaches the next test. */
    void close() throws Exception {
        stopRetries();
        service.stop();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) get(TaskDispatcher.class, TaskDispatcher.getInstance(), "executor");
        long idleSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - idleSince < 300) {
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                idleSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    private static void stopRetries() throws Exception {
        Object auth = get(AuthManager.class, null, "instance");
        if (auth != null && get(AuthManager.class, auth, "timer") != null) {
            ((Timer) get(AuthManager.class, auth, "timer")).cancel();
        }
    }

    /** Clears what a new process would not hold; what is stored stays. */
    static void restart() throws Exception {
        SmsCodeManager.stop();
        stopRetries();
        for (String field : new String[]{"context", "gyuid", "session", "deviceInfo", "appInfo", "smsCode",
                "phoneNumber"}) {
            set(SdkConfig.class, field, null);
        }
        set(SdkConfig.class, "initialized", false);
        set(AuthManager.class, "instance", null);
        set(AuthManager.class, "appContext", null);
        set(DaoManager.class, "instance", null);
        set(DatabaseHelper.class, "instance", null);
        set(DidStore.class, "instance", null);
    }

    private static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
