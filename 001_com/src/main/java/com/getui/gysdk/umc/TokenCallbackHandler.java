/*
 * Receives the carrier SDK's token callback through a dynamic proxy and forwards it to a
 * UmcListener. When the result holds a token, it reports an event and stamps the result with the
 * current time. It then hands that result to registration and gives the listener a copy whose
 * token is replaced by an encrypted string; results without a token are forwarded unchanged.
 */
package com.getui.gysdk.umc;

import com.getui.gysdk.auth.GyRegisterClient;
import com.getui.gysdk.auth.GyRegisterClient.RegisterTask;
import com.getui.gysdk.core.EventReporter;
import com.getui.gysdk.base.SdkConfig;
import com.getui.gysdk.util.CryptoUtils;
import com.getui.gysdk.util.KeyUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenCallbackHandler implements InvocationHandler {

    private UmcListener listener;

    public TokenCallbackHandler(UmcListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws JSONException {
        // Only this callback is acted on; every other method called through the proxy returns
        // null.
        if (method.getName().equals("onGetTokenComplete")) {
            // 回调结果
            JSONObject obj = (JSONObject) args[0];
            if (obj.has("token")) {
                // The result code only selects which of two events is reported; both branches
                // continue identically.
                if (obj.optString("resultCode").equals("103000")) {
                    EventReporter.report("11011");
                } else {
                    EventReporter.report("11012");
                }

                // The same timestamp goes into the result field and into the encrypted token
                // payload, so the two agree.
                String timestamp = String.valueOf(System.currentTimeMillis());
                obj.put("timestamp", timestamp);
                GyRegisterClient client = GyRegisterClient.getInstance();
                // Registration errors are swallowed so the listener still receives the result.
                try {
                    client.ensureRegistered(new RegisterTask(client, obj));
                } catch (Exception exception) {
                }
                // Copied through its string form so replacing the token here leaves the plain
                // token in obj, which the RegisterTask holds.
                JSONObject object = new JSONObject(obj.toString());
                String token = obj.getString("token");
                // The payload is token, subject and timestamp joined by "|"; newlines are stripped
                // from the encrypted text.
                object.put(
                        "token",
                        CryptoUtils.encrypt(token + "|" + SdkConfig.getTokenSubject() + "|" + timestamp,
                                KeyUtils.deriveKey(SdkConfig.getTokenKeySeed()))
                                .replaceAll("\n", "")
                );
                listener.onGetTokenComplete(object);
            } else {
                listener.onGetTokenComplete(obj);
            }
        }
        return null;
    }

}
