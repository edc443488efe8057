/*
 * Drives init and the session key through the test service. First registration stores the gyuid in
 * the settings table and DidStore and loads remote config; a passed register interval registers
 * again; forgotten or expired sessions are replaced; a refused key fetch fails; the dispatcher
 * loses no task under concurrent callers; and a device the service forgets clears the gyuid
 * everywhere. Host.restart between two inits clears the statics but keeps storage.
 */
package com.getui.gysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import com.getui.gysdk.GYManager.VerifyType;
import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.device.DidStore;
import com.getui.gysdk.net.ConfigInfo;
import com.getui.gysdk.net.KeyFetcher;
import com.getui.gysdk.net.TaskDispatcher;
import com.getui.gysdk.storage.DaoManager;
import com.getui.gysdk.storage.DatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 1: init registers and fetches the config; job 7: the secure transport. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    /**
     * The stored gyuid key is made per app id, giving gyuid_hostAppId01 here.
     */
    private static final String GYUID_KEY = "gyuid_" + Host.APP_ID;
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void firstInitRegistersKeepsKeyAndLoadsRemoteConfig() {
        // Set before init so that the first config fetch returns interval 30 and tag tag-7.
        host.service.setConfig(Collections.singletonMap("sdk.gy.verify.sms.interval", "30"), "tag-7");
        String gyuid = host.initRegistered();
        assertEquals(gyuid, DaoManager.getInstance().getConfigDao().getString(GYUID_KEY, ""));
        // setGyuid writes the table before DidStore, so the stored copy may land a moment later.
        Host.await(() -> gyuid.equals(DidStore.getInstance(host.app).readValue(GYUID_KEY)));
        assertFalse(DaoManager.getInstance().getSessionDao().load().sid.isEmpty());
        // The config arrives asynchronously, so the tag is polled rather than read once.
        Host.await(() -> "tag-7".equals(SdkConfig.getConfigTag()));
        assertEquals("30", DaoManager.getInstance().getConfigDao().getString("sdk.gy.verify.sms.interval", ""));
        // The stored string 30 is also exposed as the number 30.
        assertEquals(30, SdkConfig.getSmsVerifyInterval());
        // awaitRequest returns the last register request the service answered with 20004, and its
        // baseInfo must carry the manifest's app id.
        assertEquals(Host.APP_ID, host.awaitRequest("/gy/register", 20004)
                .optJSONObject("baseInfo").optString("appid"));
    }

    @Test
    public void registersAgainOnceTheIntervalHasPassed() throws Exception {
        // A register interval of 0 makes any later init fall past the interval.
        host.service.setConfig(Collections.singletonMap("sdk.gy.register.interval", "0"), "");
        String gyuid = host.initRegistered();
        // Waits until the interval of 0 is applied, so that the second init runs with it.
        Host.await(() -> SdkConfig.getRegisterInterval() == 0);
        // restart clears the SDK statics but keeps the database, so the next init starts with a
        // stored gyuid.
        Host.restart();
        GYManager.getInstance().init(host.app);
        // The repeat register, answered with 20005, must send the stored gyuid, and the gyuid must
        // not change.
        assertEquals(gyuid, host.awaitRequest("/gy/register", 20005).optString("gyuid"));
        assertEquals(gyuid, SdkConfig.getGyuid());
    }

    @Test
    public void aForgottenSessionIsFetchedAgain() {
        host.initRegistered();
        String sid = SdkConfig.getSession().sid;
        // The service drops its sessions, so the stored sid stops working. Verify must still
        // succeed and leave a different sid stored.
        host.service.forgetSessions();
        GYManager.getInstance().verify("13800138000", VerifyType.SMS);
        host.awaitBroadcast(GYManager.MSG.SMS_SEND_SUCCESS);
        assertFalse(sid.equals(DaoManager.getInstance().getSessionDao().load().sid));
    }

    @Test
    public void anExpiredKeyIsDroppedAndAnotherFetched() throws Exception {
        host.initRegistered();
        ConfigInfo expired = new ConfigInfo();
        expired.sid = "expired-sid";
        expired.etype = "aes";
        expired.key = "expired-key";
        // expire is a millisecond time one second in the past.
        expired.expire = System.currentTimeMillis() - 1000;
        DaoManager.getInstance().getSessionDao().save(expired);
        Host.restart();
        GYManager.getInstance().init(host.app);
        GYManager.getInstance().verify("13800138000", VerifyType.SMS);
        host.awaitBroadcast(GYManager.MSG.SMS_SEND_SUCCESS);
        // No row with sid expired-sid may remain in table k once the new key has been fetched.
        Cursor rows = DatabaseHelper.getInstance(host.app).query("k", new String[]{"sid"}, new String[]{"expired-sid"}, null);
        assertEquals(0, rows.getCount());
        rows.close();
        assertFalse(SdkConfig.getSession().sid.isEmpty());
    }

    @Test
    public void aKeyFetchThatStoresNoKeyFails() throws Exception {
        // Port 0 lets the system pick a free port. The server answers every path with errno 1, so
        // no key is stored and fetchEncryptionKey must return false.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] answer = "{\"errno\":1,\"errmsg\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        refusing.start();
        try {
            SdkConfig.setContext(host.app);
            SdkConfig.setFetchKeyHost("http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
            assertFalse(KeyFetcher.fetchEncryptionKey());
        } finally {
            // stop(0) in the finally block frees the port even when the assertion fails.
            refusing.stop(0);
        }
    }

    @Test
    public void requestsDispatchedFromTwoThreadsAtOnceAllRun() throws Exception {
        AtomicInteger ran = new AtomicInteger();
        long end = System.currentTimeMillis() + 1000;
        Callable<Integer> dispatch = () -> {
            int sent = 0;
            // Each caller dispatches until one second passes or 300000 tasks are sent, then
            // returns its count. The sum is compared with the number of tasks run, so any dropped
            // task makes the await time out after 20 seconds.
            while (System.currentTimeMillis() < end && sent < 300000) {
                TaskDispatcher.getInstance().execute(ran::incrementAndGet);
                sent++;
            }
            return sent;
        };
        ExecutorService callers = Executors.newFixedThreadPool(2);
        List<Future<Integer>> sent = callers.invokeAll(Arrays.asList(dispatch, dispatch));
        callers.shutdown();
        int total = sent.get(0).get() + sent.get(1).get();
        Host.await(() -> ran.get() == total);
    }

    @Test
    public void answer40009ClearsTheGyuid() {
        host.initRegistered();
        // The service forgets devices, so the CLOUD verify is answered with GYUID_INVALID. The
        // gyuid must then be empty in memory, an empty string in the settings table and absent
        // from DidStore.
        host.service.forgetDevices();
        GYManager.getInstance().verify("13800138000", VerifyType.CLOUD);
        host.awaitBroadcast(GYManager.MSG.GYUID_INVALID);
        Host.await(() -> SdkConfig.getGyuid().isEmpty());
        assertEquals("", DaoManager.getInstance().getConfigDao().getString(GYUID_KEY, ""));
        assertEquals(null, DidStore.getInstance(host.app).readValue(GYUID_KEY));
    }
}
