/*
 * Shared base for the request bodies. It keeps the timestamp as a decimal string and makes the
 * sign by hashing appId, package name and timestamp, joined in that order.
 */
package com.getui.gysdk.net.request;

import com.getui.gysdk.core.SdkConfig;
import com.getui.gysdk.util.CryptoUtils;

/**
 * api签名相关需求基础
 */
public abstract class SignedRequest {
    String timestamp;

    public final void setTimestamp(long timestamp) {
        this.timestamp = String.valueOf(timestamp);
    }

    /**
     * For example, a timestamp of 1700000000000 hashes appId + packageName + "1700000000000".
     */
    protected final String getSign() {
        return CryptoUtils.hash(SdkConfig.getAppId() + SdkConfig.getContext().getPackageName() + timestamp);
    }
}
