/*
 * Static gate over android.util.Log: each method writes only when the shared enabled flag is true.
 * The flag starts false, so nothing is logged until setEnabled or AppPaths.setLogEnabled turns it
 * on.
 */
package com.ixnelio.framework.log;

import android.util.Log;

public class Logger {

	private static boolean enabled;

	public static void error(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (enabled) {
			Log.w(tag, msg);
		}
	}

	public static void error(String tag, String msg, Throwable tr) {
		if (enabled) {
			Log.e(tag, msg, tr);
		}
	}

	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
