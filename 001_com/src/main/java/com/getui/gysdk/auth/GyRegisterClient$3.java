package com.getui.gysdk.auth;

import android.text.TextUtils;

import com.getui.gysdk.auth.callback.RegisterResultCallback;
import com.getui.gysdk.core.SdkContext;

import java.util.TimerTask;

/**
 * Timer task that retries registration at most once, then cancels the client's timer.
 */
public final class GyRegisterClient$3 extends TimerTask {
    final GyRegisterClient client;

    public GyRegisterClient$3(GyRegisterClient gyRegisterClient) {
        this.client = gyRegisterClient;
    }

    @Override
    public final void run() {
        try {
            new StringBuilder("reconnect:").append(this.client.reconnectCount).append("&  retry_max:1");
            // Stops once a retry has been made or a register ID exists. A present ID also
            // refreshes the register time.
            if (this.client.reconnectCount > 0 || !TextUtils.isEmpty(SdkContext.getRegisterId())) {
                if (!TextUtils.isEmpty(SdkContext.getRegisterId())) {
                    SdkContext.setRegisterTime(System.currentTimeMillis());
                }
                this.client.cancelTimer();
            } else {
                this.client.collectSensorsAndRegister(new RegisterResultCallback());
                GyRegisterClient gyRegisterClient = this.client;
                // Counted after the attempt starts; the counter is not reset here.
                gyRegisterClient.reconnectCount++;
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
