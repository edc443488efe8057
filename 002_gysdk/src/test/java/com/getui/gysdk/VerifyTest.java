/*
 * Runs the verify flows against the test service after a registered init: SMS sending, the
 * interval and daily limits, automatic reading of an arriving SMS, typed codes with auto read off,
 * CLOUD after an SMS check, and a stopped service. Each flow is checked by its broadcast code and
 * by the type or srcType of the last matching request the service recorded.
 */
package com.getui.gysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.getui.gysdk.GYManager.MSG;
import com.getui.gysdk.GYManager.VerifyType;
import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.net.HttpCallback;
import com.getui.gysdk.net.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SmsInbox;
import stubs.StandInService;

/** Jobs 2 to 5: verify by SMS, SMS auto read, smsCodeVerify and verify by CLOUD. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {
    private static final String PHONE = "13800138000";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The code in the SMS the stand-in sent to PHONE. */
    private String issuedCode() {
        // Strips every non-digit and keeps the first six digits, so text with fewer than six
        // digits throws. For example, "code 123456, valid 5 min" becomes 1234565, which is cut to
        // 123456.
        return host.service.smsTo(PHONE).replaceAll("\\D+", "").substring(0, 6);
    }

    @Test
    public void verifySmsBroadcasts20003AndKeepsTheTemplate() {
        host.initRegistered();
        GYManager.getInstance().verify(PHONE, VerifyType.SMS);
        host.awaitBroadcast(MSG.SMS_SEND_SUCCESS);
        assertEquals(StandInService.TEMPLATE, SdkConfig.getSmsTemplate());
        // The SMS verify request goes out with type 2.
        assertEquals("2", host.awaitRequest("/gy/verify", MSG.SMS_SEND_SUCCESS).optString("type"));
    }

    @Test
    public void minimumIntervalAndDailyCount() {
        // Set before init so that the daily count of 2 applies; the fourth call in this sequence
        // is refused for the amount.
        host.setting("sdk.gy.verify.count", "2");
        host.initRegistered();
        GYManager.getInstance().verify(PHONE, VerifyType.SMS);
        host.awaitBroadcast(MSG.SMS_SEND_SUCCESS);
        GYManager.getInstance().verify(PHONE, VerifyType.SMS);
        // A second SMS right after the first is refused by the minimum interval.
        host.awaitBroadcast(MSG.VERIFY_FREQUENCY_ERROR_MINUTELY);
        GYManager.getInstance().verify(PHONE, VerifyType.CLOUD);
        host.awaitBroadcast(MSG.BI_VERIFY_FAILED);
        GYManager.getInstance().verify(PHONE, VerifyType.CLOUD);
        host.awaitBroadcast(MSG.BEYOND_VERIFY_AMOUNT_THRESHOLD);
    }

    @Test
    public void anSmsIsReadVerifiedAndItsCodeMarkedOnSmsCodeVerify() {
        host.initRegistered();
        GYManager.getInstance().verify(PHONE, VerifyType.SMS);
        host.awaitBroadcast(MSG.SMS_SEND_SUCCESS);
        // The issued SMS arrives in the inbox from a sender number, and auto read must broadcast
        // the six-digit code as msg.
        SmsInbox.deliver(host.app, "10690000", host.service.smsTo(PHONE));
        assertEquals(issuedCode(), host.awaitBroadcast(MSG.SMS_GET_SUCCESS));
        assertEquals("2", host.awaitRequest("/gy/sms/verify", MSG.SMS_VERIFY_SUCCESS).optString("srcType"));
        // The automatic verify reaches the service with srcType 2 but broadcasts no
        // SMS_VERIFY_SUCCESS.
        assertFalse(host.codes().contains(MSG.SMS_VERIFY_SUCCESS));

        GYManager.getInstance().smsCodeVerify(PHONE, issuedCode());
        host.awaitBroadcast(MSG.SMS_VERIFY_SUCCESS);
        // awaitRequest keeps the last match, so this sees the typed call's srcType 0, not the
        // automatic one.
        assertEquals("0", host.awaitRequest("/gy/sms/verify", MSG.SMS_VERIFY_SUCCESS).optString("srcType"));
    }

    @Test
    public void aTypedCodeIsVerifiedAndAWrongOneRefused() {
        // With auto read off, the delivered SMS triggers no SMS_GET_SUCCESS, and the typed code
        // goes out with srcType 1.
        host.setting("sdk.gy.sms.auto.read.disabled", "true");
        host.initRegistered();
        GYManager.getInstance().verify(PHONE, VerifyType.SMS);
        host.awaitBroadcast(MSG.SMS_SEND_SUCCESS);
        SmsInbox.deliver(host.app, "10690000", host.service.smsTo(PHONE));
        GYManager.getInstance().smsCodeVerify(PHONE, issuedCode());
        host.awaitBroadcast(MSG.SMS_VERIFY_SUCCESS);
        assertEquals("1", host.awaitRequest("/gy/sms/verify", MSG.SMS_VERIFY_SUCCESS).optString("srcType"));
        assertFalse(host.codes().contains(MSG.SMS_GET_SUCCESS));
        // A code the service never issued is refused.
        GYManager.getInstance().smsCodeVerify(PHONE, "000000");
        host.awaitBroadcast(MSG.SMS_VERIFY_FAILED);
    }

    @Test
    public void cloudVerifyPassesForAPhoneVerifiedBySms() {
        host.initRegistered();
        GYManager.getInstance().verify(PHONE, VerifyType.SMS);
        host.awaitBroadcast(MSG.SMS_SEND_SUCCESS);
        GYManager.getInstance().smsCodeVerify(PHONE, issuedCode());
        host.awaitBroadcast(MSG.SMS_VERIFY_SUCCESS);
        // Once the phone has passed the SMS check, CLOUD verify succeeds, and its request carries
        // type 1.
        GYManager.getInstance().verify(PHONE, VerifyType.CLOUD);
        host.awaitBroadcast(MSG.BI_VERIFY_SUCCESS);
        assertEquals("1", host.awaitRequest("/gy/verify", MSG.BI_VERIFY_SUCCESS).optString("type"));
    }

    @Test
    public void aStoppedServiceBroadcasts10006() {
        host.initRegistered();
        // With the service stopped, CLOUD verify broadcasts EXCEPTION with EXCEPTION_MSG.
        host.service.stop();
        GYManager.getInstance().verify(PHONE, VerifyType.CLOUD);
        assertEquals(MSG.EXCEPTION_MSG, host.awaitBroadcast(MSG.EXCEPTION));
        int[] failure = new int[1];
        // A direct post to the stopped service must report the same EXCEPTION code through
        // onFailure. The one-element array lets the callback, which may run on another thread,
        // hand the code to the polling await.
        HttpManager.getInstance().post(host.service.url() + "gy/verify", new byte[1], new HttpCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                failure[0] = errorCode;
            }
        });
        Host.await(() -> failure[0] == MSG.EXCEPTION);
    }
}
