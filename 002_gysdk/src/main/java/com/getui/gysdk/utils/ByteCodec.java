/*
 * Base64 over byte arrays: encoding produces one line with no breaks, and decoding uses the
 * default flags.
 */
package com.getui.gysdk.utils;

import android.util.Base64;

/**
 * Base64编解码
 */
public final class ByteCodec {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
