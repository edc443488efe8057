/*
 * Watches the SMS content provider and, on each change, reads the newest inbox row and passes its
 * sender and body to the static listener. register creates a single observer and hooks it only if
 * READ_SMS is granted. unregister removes the observer and clears the shared context, so the next
 * register starts over.
 */
package com.getui.gysdk.sms;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.getui.gysdk.util.StreamUtils;

public class SmsContentObserver extends ContentObserver {


	private static String tag = SmsContentObserver.class.getName();
	public static ObserverListener listener = null;
	private static Context appContext = null;
	private static SmsContentObserver observer;
	private static final Object LOCK = new Object();

	public interface ObserverListener {
		void onSmsMessage(String number, String body);
	}

	private SmsContentObserver(Context context) {
		// With a null handler, onChange is called directly rather than posted to a Handler.
		super(null);
		appContext = context;
	}

	/**
	 * 注册短信内容监听器，需要读取短信权限
	 */
	public static SmsContentObserver register(Context context) {
		synchronized (LOCK) {
			// The observer is created even without READ_SMS, so later register calls return it
			// without checking again. unregister still clears it because appContext was set.
			if (observer == null) {
				observer = new SmsContentObserver(context);
				boolean hasReadSms = (context.getPackageManager().checkPermission("android.permission.READ_SMS",
						context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
				if (hasReadSms) {
					context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, observer);
				}
			}
			return observer;
		}
	}

	public void onChange(boolean selfChange, Uri uri) {
		if (appContext == null) {
			return;
		}
		// Changes to the raw table are skipped; the message is read once it appears in the inbox.
		if (uri.toString().equals("content://sms/raw")) {
			return;
		}
		Uri inboxUri = Uri.parse("content://sms/inbox");
		Cursor c = null;
		try {
			// Sorted by date descending so the first row is the newest inbox message, which need
			// not be the one that triggered this change.
			c = appContext.getContentResolver().query(inboxUri, null, null, null, "date desc");
			if (c != null && c.moveToFirst()) {
				String number = c.getString(c.getColumnIndex("address"));
				String body = c.getString(c.getColumnIndex("body"));
				if (listener != null)
					listener.onSmsMessage(number, body);
			}
		} catch (Exception e) {
		} finally {
			StreamUtils.close(c);
		}
	}

	/**
	 * 反注册内容监听器
	 */
	public static void unregister() {
		if (appContext != null && observer != null) {		
			appContext.getContentResolver().unregisterContentObserver(observer);
			observer = null;
			appContext = null;
		}
	}

}
