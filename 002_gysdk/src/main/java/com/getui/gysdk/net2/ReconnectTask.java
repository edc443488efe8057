/*
 * Timer job scheduled every 15 s by startCheck. Under the AuthManager lock, it registers while
 * fewer than 5 attempts were made and no gyuid is stored. Otherwise it records the register time
 * if a gyuid arrived, then cancels and clears the timer. Example: with no gyuid ever returned,
 * runs at 0, 15, 30, 45 and 60 s register, and the run at 75 s cancels.
 */
package com.getui.gysdk.net2;

import android.text.TextUtils;

import com.getui.gysdk.core.SdkConfig;

import java.util.TimerTask;

final class ReconnectTask extends TimerTask {
    final AuthManager authManager;

    ReconnectTask(AuthManager authManager) {
        this.authManager = authManager;
    }

    @Override
    public final void run() {
        // Same monitor as the synchronized startCheck, so timer and retryCount changes never
        // interleave with scheduling.
        synchronized (this.authManager) {
            try {
                if (this.authManager.retryCount < 5 && TextUtils.isEmpty(SdkConfig.getGyuid())) {
                    AuthManager.register();
                    this.authManager.retryCount++;
                } else {
                    // 重试结束或已获取gyuid，停止定时器
                    if (!TextUtils.isEmpty(SdkConfig.getGyuid())) {
                        // Stamping the time lets startCheck wait a full register interval before
                        // registering again.
                        SdkConfig.setLastRegisterTime(System.currentTimeMillis());
                    }
                    this.authManager.timer.cancel();
                    this.authManager.timer = null;
                }
            } catch (Exception e) {
            }
        }
    }

}
