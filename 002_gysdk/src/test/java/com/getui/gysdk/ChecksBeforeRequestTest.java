/*
 * Checks the errors the SDK reports before sending any request. Calls made before init broadcast
 * nothing, calls made without a gyuid broadcast GYUID_EMPTY for both verify and smsCodeVerify, and
 * an empty phone or code broadcasts its own code. Each test gets a fresh Host, whose close waits
 * for the SDK's request pool to go idle.
 */
package com.getui.gysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.getui.gysdk.GYManager.VerifyType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the errors found before any request; job 8: the version. */
@RunWith(RobolectricTestRunner.class)
public class ChecksBeforeRequestTest {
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
    public void beforeInitNothingIsSent() {
        // No init has run, so neither call may broadcast; codes() idles the main looper first so
        // that late broadcasts are still counted.
        GYManager.getInstance().verify("13800138000", VerifyType.SMS);
        GYManager.getInstance().smsCodeVerify("13800138000", "123456");
        assertTrue(host.codes().isEmpty());
        assertEquals("GY-1.0.0.0", GYManager.getInstance().getVersion());
    }

    @Test
    public void withoutGyuidBothCallsBroadcast10001() {
        // Stopping the test service before init leaves registration without an answer, so no gyuid
        // is held even though both hosts point at the service.
        host.service.stop();
        host.setting("sdk.gy.business.host", host.service.url());
        host.setting("sdk.gy.fetch.key.host", host.service.url());
        GYManager.getInstance().init(host.app);
        GYManager.getInstance().verify("13800138000", VerifyType.SMS);
        assertEquals(GYManager.MSG.GYUID_EMPTY_MSG, host.awaitBroadcast(GYManager.MSG.GYUID_EMPTY));
        GYManager.getInstance().smsCodeVerify("13800138000", "123456");
        // awaitBroadcast removes each intent it matches, so this waits for a second GYUID_EMPTY,
        // the one from smsCodeVerify.
        host.awaitBroadcast(GYManager.MSG.GYUID_EMPTY);
    }

    @Test
    public void withGyuidEmptyPhoneAndEmptyCode() {
        host.initRegistered();
        GYManager.getInstance().verify("", VerifyType.SMS);
        assertEquals(GYManager.MSG.PARAMETER_PHONE_EMPTY_MSG, host.awaitBroadcast(GYManager.MSG.PARAMETER_PHONE_EMPTY));
        GYManager.getInstance().smsCodeVerify("", "123456");
        host.awaitBroadcast(GYManager.MSG.PARAMETER_PHONE_EMPTY);
        GYManager.getInstance().smsCodeVerify("13800138000", "");
        assertEquals(GYManager.MSG.PARAMETER_CODE_EMPTY_MSG, host.awaitBroadcast(GYManager.MSG.PARAMETER_CODE_EMPTY));
        // The recorded requests may include registration, but none may have a path containing
        // verify.
        assertTrue(host.service.requests.stream().noneMatch(r -> r.optString("path").contains("verify")));
    }
}
