/*
 * Static helpers for runtime permissions: a check for API 23 or later, a grant check through the
 * package manager against the context's own package, and a request passed straight to
 * ActivityCompat.
 */
package com.cmic.sso.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {

    public static boolean isAndroidMOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }
	/**
	 * 是否拥有特定的权限
	 */
	public static boolean hasPermission(Context fromContext, String permission) {
		boolean has = PackageManager.PERMISSION_GRANTED == fromContext.getPackageManager().checkPermission(permission, fromContext.getPackageName());
		return has;
	}

	public static void requestPermission(Activity activity, String[] permissions, int requestCode){
         ActivityCompat.requestPermissions(activity,permissions,requestCode);
    }
}
