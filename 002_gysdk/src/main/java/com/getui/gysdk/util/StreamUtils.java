package com.getui.gysdk.util;

import java.io.Closeable;

/**
 * 关闭流、游标等资源
 */
public final class StreamUtils {

    /**
     * Closes the resource if there is one; a failure while closing is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }
}
