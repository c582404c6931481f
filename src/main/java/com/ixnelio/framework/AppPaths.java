/*
 * Builds file paths from the external storage root, an optional sub-directory and the app cache
 * directory, and passes log switching through to Logger. setSubDirectory must run before
 * getStoragePath or getImagePath for the sub-directory to appear; getImagePath adds an image/
 * segment.
 */
package com.ixnelio.framework;

import android.os.Environment;

import com.ixnelio.framework.util.StringUtil;
import com.ixnelio.framework.log.Logger;

public class AppPaths {

	public static void setLogEnabled(boolean enabled) {
		Logger.setEnabled(enabled);
	}

	public static boolean isLogEnabled() {
		return Logger.isEnabled();
	}

	public static String getStoragePath() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (StringUtil.isNotBlank(subDirectory)) {
			// With subDirectory "app" the result is the root plus "/app/"; a blank value leaves
			// the bare root with no trailing slash, which getImagePath then adds.
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + subDirectory;
			if (!path.endsWith("/")) {
				path = path + "/";
			}
		}
		return path;
	}

	private static String subDirectory;

	public static void setSubDirectory(String subDirectory) {
		AppPaths.subDirectory = subDirectory;
	}

	public static String getCacheDir() {
		return LibApplication.getInstance().getCacheDir().getAbsolutePath();
	}

	public static String getImagePath() {
		String path = getStoragePath();
		if (path != null) {
			if (!path.endsWith("/")) {
				path = path + "/";
			}
			path += "image/";
		}
		return path;
	}

}
