/*
 * Gates logging behind the static enabled flag, which starts false and is changed through
 * setEnabled. Only logInfo writes to the Android log; the other methods produce no output whether
 * the flag is on or off.
 */
package com.cmic.sso.sdk.utils;

import android.util.Log;

public class Logger {
	private static final Logger instance = new Logger();

	public static boolean enabled = false;

	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}

	public static final void logVerbose(String tag, String message) {
		if (enabled) {
			StringBuilder sb = new StringBuilder();
			sb.append(message);
		}
	}

	public static final void logDebug(String tag, String message) {
		if (enabled) {
			StringBuilder sb = new StringBuilder();
			sb.append(message);
		}
	}

	public static final void logInfo(String tag, String message) {
		if (enabled) {
			// Tag and message are passed to Log.i exactly as given.
			Log.i(tag, message);
		}
	}

	public static final void logTagged(String tag, String message) {
		if (enabled) {
			StringBuilder sb = new StringBuilder();
			sb.append("[").append(tag).append("] : ").append(message);
		}
	}
}
