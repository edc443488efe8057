/*
 * Discards the reply to the report posted by RegisterTask; the stored owner task is never read
 * here.
 */
package com.getui.gysdk.auth;

import com.getui.gysdk.net.HttpCallback;

final class NoopCallback extends HttpCallback {
    final GyRegisterClient.RegisterTask owner;

    NoopCallback(GyRegisterClient.RegisterTask task) {
        owner = task;
    }

    @Override
    public final void onResponse(String str) {
        // Do nothing.
    }
}
