package com.getui.gysdk.auth;

import com.getui.gysdk.net.HttpCallback;

/**
 * Callback that discards the response; owner is only held.
 */
final class NoopCallback extends HttpCallback {
    final GyRegisterClient$7 owner;

    NoopCallback(GyRegisterClient$7 gyRegisterClient$7) {
        owner = gyRegisterClient$7;
    }

    @Override
    public final void onResponse(String str) {
        // Do nothing.
    }
}
