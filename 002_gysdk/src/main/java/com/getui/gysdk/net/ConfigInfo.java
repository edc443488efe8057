package com.getui.gysdk.net;

/**
 * Unset values stay as empty strings, and timeMillis stays at -1.
 */
public final class ConfigInfo {

    public String text = "";
    public String extraText = "";
    public long timeMillis = -1;
    public String tag = "";

}
