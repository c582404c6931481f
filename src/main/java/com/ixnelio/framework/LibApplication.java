/*
 * Application subclass that publishes itself as a static singleton, caches the package version
 * name and code, and hands out a persistent device UUID. onCreate loads version info and then
 * stores the instance, so static helpers here and in AppPaths work only after it runs. The version
 * getters reload lazily while their cached value is still at its default. The UUID is kept in
 * PrefsStore under a fixed key and is worked out only when that entry is empty.
 */
package com.ixnelio.framework;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixnelio.framework.util.PrefsStore;
import com.ixnelio.framework.log.Logger;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LibApplication extends Application {

	private final String tag = getClass().getSimpleName();

	private String token = null;
	private String versionName = null;
	private int versionCode = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		loadVersionInfo();

		// Until this line getInstance returns null, so getDisplayMetrics or AppPaths.getCacheDir
		// called earlier throw NullPointerException.
		instance = this;
	}

	public int getVersionCode() {
		// Zero is treated as "not loaded yet", so each call queries PackageManager again until a
		// nonzero code is read.
		if (versionCode == 0) {
			loadVersionInfo();
		}
		return versionCode;
	}

	public String getVersionName() {
		if (versionName == null) {
			loadVersionInfo();
		}
		return versionName;
	}

	private void loadVersionInfo() {
		try {
			String pkgName = getPackageName();
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(pkgName,
					PackageManager.GET_ACTIVITIES);
			if (pkgInfo != null) {
				versionName = pkgInfo.versionName;
				versionCode = pkgInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the fields keep null and 0, so a later getter call tries again.
			Logger.error(tag, e.getMessage(), e);
		}
	}

	// Returns the stored device UUID, deriving it from the device id (or a random one) on first use.
	public String getDeviceUuid() {
		String uuid = PrefsStore.getString(this, "UUID_KEY");
		if (TextUtils.isEmpty(uuid)) {
			TelephonyManager tm = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// A SecurityException here is caught, and the code falls through to the random
				// UUID branch.
				final String id = tm.getDeviceId();
				if (!TextUtils.isEmpty(id)) {
					// nameUUIDFromBytes is deterministic, so the same device id always maps to the
					// same UUID.
					uuid = UUID.nameUUIDFromBytes(id.getBytes()).toString();
				}
			} catch (SecurityException e) {
				Logger.error(tag, e.getMessage(), e);
			}
			if (TextUtils.isEmpty(uuid)) {
				uuid = UUID.randomUUID().toString();
			}
			// Once this is stored, later calls return it directly, so a random UUID is generated
			// at most once per preferences store.
			PrefsStore.putString(this, "UUID_KEY", uuid);
		}
		Logger.debug("uuid", uuid);
		return uuid;
	}

	private static ExecutorService executor = Executors.newFixedThreadPool(5);

	private static LibApplication instance;

	public static LibApplication getInstance() {
		return instance;
	}

	public static DisplayMetrics getDisplayMetrics() {
		return getInstance().getResources().getDisplayMetrics();
	}

}
