package com.getui.gysdk.net.request;

import com.getui.gysdk.core.SdkContext;
import com.getui.gysdk.util.MD5Utils;

/**
 * api签名相关需求基础
 */
public abstract class SignedRequest {
    String timestamp;

    public final void setTimestamp(long timestamp) {
        this.timestamp = String.valueOf(timestamp);
    }

    protected final String getSign() {
        return MD5Utils.md5(SdkContext.getAppId() + SdkContext.getContext().getPackageName() + timestamp);
    }
}
