/*
 * Reads package data through the PackageManager: the caller's own PackageInfo, its label as a
 * string for the app name, and the signatures of any named package as hex char strings. Both
 * lookups by package name pass NameNotFoundException on to the caller.
 */
package com.getui.gysdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * 应用包信息
 */
public final class PackageUtils {

    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * The package's signatures as hex, joined with ","; "" when it has none.
     */
    @SuppressWarnings("deprecation")
    public static String getSignatures(Context context, String packageName) throws PackageManager.NameNotFoundException {
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        StringBuilder sb = new StringBuilder();
        // With two signatures the loop yields first,second. The null check also handles package
        // info that carries no signature array.
        for (int i = 0; signatures != null && i < signatures.length; i++) {
            sb.append(i > 0 ? "," : "").append(signatures[i].toCharsString());
        }
        return sb.toString();
    }
}
