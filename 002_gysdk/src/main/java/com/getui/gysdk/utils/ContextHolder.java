/*
 * Holds a single Context given at construction, in a final field.
 */
package com.getui.gysdk.utils;

import android.content.Context;

public final class ContextHolder {
    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
