/*
 * Static getters and setters over one private preferences file, NAME, always opened through the
 * application context so every Context reaches the same store. Writes use apply, which updates
 * memory at once and saves to disk in the background; getString gives null for a missing key, and
 * the other getters give the caller's default.
 */
package com.ixnelio.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

	private static final String NAME = "prefs_store";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static long getLong(Context context, String key, long def) {
		return prefs(context).getLong(key, def);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

}
