package com.getui.gysdk.net;

/**
 * Unset values stay as empty strings, and expire stays at -1.
 */
public final class ConfigInfo {

    public String sid = "";
    public String etype = "";
    public long expire = -1;
    public String key = "";

}
