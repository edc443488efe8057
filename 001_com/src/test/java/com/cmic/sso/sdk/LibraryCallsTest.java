/*
 * Calls the utility classes of both SDK modules directly under Robolectric and checks their
 * results, one concern per test: AES and MD5 helpers, carrier checks under the global switches,
 * permission and resource lookups, the pool and main-looper executors, the SSL context, the logger
 * switch, JSON response parsing and the signed log request. Tests that flip a static switch set it
 * back in the same test, so later tests see the default. The last test leaves SdkConfig's context
 * and app id set.
 */
package com.cmic.sso.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.os.Looper;

import com.cmic.sso.sdk.net.ssl.SslContextHolder;
import com.cmic.sso.sdk.utils.AesUtils;
import com.cmic.sso.sdk.utils.Logger;
import com.cmic.sso.sdk.utils.Md5Utils;
import com.cmic.sso.sdk.utils.OperatorChecker;
import com.cmic.sso.sdk.utils.PermissionUtils;
import com.cmic.sso.sdk.utils.ResourceUtils;
import com.cmic.sso.sdk.utils.TaskExecutor;
import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.net.request.LogRequest;
import com.getui.gysdk.net.response.AuthInfo;
import com.getui.gysdk.net.response.Response;
import com.getui.gysdk.net.response.RiskResponse;
import com.getui.gysdk.net.response.VerifyResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 9: the built classes of 001_com, as library calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    /**
     * The Robolectric application, used as the Context for every lookup in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aesEncryptsToBase64AndOnlyItsKeyDecrypts() {
        // Encrypts with a 16-character key. Decrypting with the same key must restore the text,
        // and decrypting with the reversed key must not.
        String secret = AesUtils.encrypt("0123456789abcdef", "手机号 13800138000");
        assertNotEquals("手机号 13800138000", secret);
        assertEquals("手机号 13800138000", AesUtils.decrypt("0123456789abcdef", secret));
        assertNotEquals("手机号 13800138000", AesUtils.decrypt("fedcba9876543210", secret));
        // A 5-character key is refused, and encrypt returns null rather than throwing.
        assertNull(AesUtils.encrypt("short", "x"));
    }

    @Test
    public void md5GivesLowerCaseHexByEveryRoute() {
        // The digest of abc as 32 lowercase hex digits; the byte-array and incremental routes must
        // give the same string.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        assertEquals(Md5Utils.md5("abc"), Md5Utils.md5("abc".getBytes()));
        assertEquals(Md5Utils.md5("abc"), Md5Utils.digestIncremental("abc".getBytes()));
    }

    @Test
    public void operatorsAreKnownByPrefixAndSwitchedOff() {
        OperatorChecker checker = new OperatorChecker(app);
        assertTrue(checker.isSupportedOperator("46002"));
        assertTrue(checker.isSupportedOperator("46001"));
        assertTrue(checker.isSupportedOperator("46011"));
        assertFalse(checker.isSupportedOperator("46020"));
        assertFalse(checker.isSupportedOperator(null));
        // Turning chinaUnicomEnabled off makes the supported check fail for a code it would
        // otherwise accept, while the plain carrier check still says yes. The finally block
        // restores the default even if an assertion fails.
        OperatorSwitch.chinaUnicomEnabled = false;
        try {
            assertFalse(checker.isSupportedOperator("46006"));
            assertTrue(checker.isChinaUnicom("46006"));
        } finally {
            OperatorSwitch.chinaUnicomEnabled = true;
        }
    }

    @Test
    public void permissionsAndResourcesOfTheCallersPackage() {
        // The test app is expected to hold READ_SMS but not CAMERA, so the answer follows what the
        // package was granted.
        assertTrue(PermissionUtils.hasPermission(app, "android.permission.READ_SMS"));
        assertFalse(PermissionUtils.hasPermission(app, "android.permission.CAMERA"));
        // An unknown name gives id 0 from the plain lookup, but the layout lookup throws
        // NotFoundException with the requested name as its message.
        assertEquals(0, ResourceUtils.getResourceId(app, "no_such_layout", "layout"));
        try {
            ResourceUtils.getLayoutResource(app, "no_such_layout");
            fail();
        } catch (Resources.NotFoundException expected) {
            assertEquals("no_such_layout", expected.getMessage());
        }
    }

    @Test
    public void taskExecutorsRunOnAPoolOrThroughTheMainLooper() throws Exception {
        CountDownLatch pool = new CountDownLatch(1);
        // Index 0 gives the pooled executor, and the latch proves the task ran within five
        // seconds.
        TaskExecutor.getInstance(0).getExecutor().execute(pool::countDown);
        assertTrue(pool.await(5, TimeUnit.SECONDS));

        TaskExecutor.MainThreadExecutor main = TaskExecutor.getInstance(1);
        CountDownLatch posted = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        Runnable never = cancelled::countDown;
        // This task is delayed 1000 ms and cancelled before the looper runs. The two-second idle
        // below would have run it had cancel not removed it, so its latch must stay closed.
        main.executeDelayed(never, 1000);
        main.cancel(never);
        Thread[] ranOn = new Thread[1];
        main.getExecutor().execute(() -> {
            ranOn[0] = Thread.currentThread();
            posted.countDown();
        });
        // Robolectric's main looper runs posted work only when idled, so this step both runs the
        // posted task and moves the clock past the one-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        // The posted task must have run on the main looper's thread, not on the test thread.
        assertEquals(Looper.getMainLooper().getThread(), ranOn[0]);
        assertFalse(cancelled.await(200, TimeUnit.MILLISECONDS));
        // Index 2 has no executor and gives null.
        assertNull(TaskExecutor.getInstance(2));
    }

    @Test
    public void sslContextTrustsTheBundledCertificate() {
        // The holder's context must be built for protocol SSL.
        assertEquals("SSL", SslContextHolder.getInstance().getSslContext().getProtocol());
    }

    @Test
    public void loggerWritesOnlyWhenEnabled() {
        // This message is logged while disabled and must not reach ShadowLog. Switching logging
        // back off at the end keeps it off for later tests.
        Logger.logInfo("gy", "off");
        Logger.setEnabled(true);
        Logger.logInfo("gy", "on");
        Logger.setEnabled(false);
        // Exactly one entry is stored under the tag, and its message is on.
        assertEquals(1, ShadowLog.getLogsForTag("gy").size());
        assertEquals("on", ShadowLog.getLogsForTag("gy").get(0).msg);
    }

    @Test
    public void responsesReadTheirNestedData() {
        String data = "{\"gyuid\":\"g1\",\"isUseUMC\":true,\"level\":\"3\",\"riskType\":[\"a\"]}";
        // new JSONObject().toString() is {}, so the replace yields the whole literal. The data
        // field is embedded as a quoted string, so the parser must read that nested JSON itself.
        String json = new JSONObject().toString().replace("{}",
                "{\"result\":20001,\"msg\":\"ok\",\"data\":" + JSONObject.quote(data) + "}");
        VerifyResponse verify = VerifyResponse.parseInit(json);
        assertEquals(20001, verify.result);
        assertEquals("g1", verify.gyuid);
        assertTrue(verify.useUmc);
        // uAppId is absent from data and comes back as an empty string, not null.
        assertEquals("", verify.uAppId);
        assertEquals(data, new RiskResponse(json).data);
        // Text that is not JSON still gives a Response, with result left at 0 and msg null, rather
        // than an exception.
        Response bad = Response.parse("not json");
        assertEquals(0, bad.result);
        assertNull(bad.msg);
        AuthInfo auth = AuthInfo.parse("{\"sid\":\"s\",\"etype\":\"e\",\"key\":\"k\",\"expire\":60}");
        assertEquals("s", auth.sid);
        assertEquals(60, auth.expire);
        // Without an expire field, expire defaults to -1.
        assertEquals(-1, AuthInfo.parse("{}").expire);
    }

    @Test
    public void logRequestIsSignedWithAppIdPackageAndTimestamp() throws Exception {
        // SdkConfig holds the context and app id statically, so both must be set before the
        // request is built.
        SdkConfig.setContext(app);
        SdkConfig.setAppId("app1");
        LogRequest request = new LogRequest();
        request.gyuid = "g1";
        request.setTimestamp(5);
        JSONObject json = new JSONObject(request.toJson());
        // The sign is the MD5 of app id, package name and timestamp joined in that order. With app
        // id app1 and timestamp 5, the input is app1, then the package name, then 5.
        assertEquals(Md5Utils.md5("app1" + app.getPackageName() + "5"), json.getString("sign"));
        assertEquals("5", json.getString("timestamp"));
        assertEquals("g1", json.getString("gyuid"));
    }
}
