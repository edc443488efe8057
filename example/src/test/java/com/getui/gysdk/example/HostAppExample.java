/*
 * Drives the SDK end to end against StandInService. The HTTP proxy and the SDK's two host settings
 * are pointed at the local server, and a receiver records the msg of each SDK broadcast. The test
 * then calls init, an SMS verify, the code check, a cloud verify and an empty-code check, in that
 * order. Each call waits for one new broadcast before the next call runs. The msg of the broadcast
 * that follows SMS delivery is passed back as the code.
 */
package com.getui.gysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.getui.gysdk.GYManager;
import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.storage.ConfigDao;
import com.getui.gysdk.storage.DaoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.SmsInbox;
import stubs.StandInService;

/**
 * A host app's part, run under Robolectric: its manifest (example/AndroidManifest.xml) gives
 * GY_APPID and the SMS permissions; it prints every broadcast the SDK sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    private static final String PHONE = "13800138000";
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Test
    public void run() throws Exception {
        StandInService service = new StandInService();
        // The config service is reached through the JVM's http proxy setting, so these lines send
        // plain-HTTP requests to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
        Robolectric.setupContentProvider(SmsInbox.class, "sms");

        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Gives -1 when the broadcast carries no code extra.
                int code = intent.getIntExtra("code", -1);
                String msg = intent.getStringExtra("msg");
                System.out.println("broadcast code=" + code + " msg=" + msg);
                received.add(msg);
            }
        }, new IntentFilter(GYManager.GY_BROADCAST_ACTION), Context.RECEIVER_NOT_EXPORTED);

        SdkConfig.setContext(app);
        ConfigDao settings = DaoManager.getInstance().getConfigDao();
        // Both hosts are pointed at the local server before init is called.
        settings.putString("sdk.gy.business.host", service.url());
        settings.putString("sdk.gy.fetch.key.host", service.url());

        GYManager gy = GYManager.getInstance();
        gy.init(app);
        // A non-empty gyuid marks a finished registration. The service answers 40009 to any later
        // request whose gyuid it did not issue.
        waitFor(() -> !SdkConfig.getGyuid().isEmpty());
        gy.verify(PHONE, GYManager.VerifyType.SMS);
        // Consumes the broadcast for the SMS verify request, so the next wait sees only the one
        // after delivery.
        nextBroadcast();
        SmsInbox.deliver(app, "10690000", service.smsTo(PHONE));
        String code = nextBroadcast();
        gy.smsCodeVerify(PHONE, code);
        nextBroadcast();
        // The service answers 20001 only when this gyuid and phone passed the SMS check above, and
        // 90001 otherwise.
        gy.verify(PHONE, GYManager.VerifyType.CLOUD);
        nextBroadcast();
        // The service stores six-digit codes (100000 to 999999), so an empty code never matches
        // and gets 90002.
        gy.smsCodeVerify(PHONE, "");
        nextBroadcast();
        service.stop();
    }

    /** Waits for the next broadcast and gives its msg. */
    private String nextBroadcast() {
        // The count is taken before waiting, so only a later broadcast satisfies the wait. After
        // the 20 s timeout the method gives null.
        int count = received.size();
        waitFor(() -> received.size() > count);
        return received.size() > count ? received.get(count) : null;
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the main looper's queued tasks on each pass, so posted work such as broadcast
            // delivery happens while the test thread polls. Polling repeats every 20 ms for up to
            // 20 s, and the method returns silently on timeout or interrupt.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
