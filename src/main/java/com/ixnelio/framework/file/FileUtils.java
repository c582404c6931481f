/*
 * Walks a path recursively with java.io.File, either to empty a directory tree or to total the
 * bytes of the regular files under it.
 */
package com.ixnelio.framework.file;

import java.io.File;

public class FileUtils {

	/** Deletes what the directory holds, or the file itself. */
	public static void deleteFile(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		// listFiles gives null for a plain file or a missing path, which is what sends those to
		// the single delete below.
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteFile(child.getPath());
				}
				// Contents go first because a directory must be empty before its own delete can
				// succeed.
				child.delete();
			}
		} else {
			file.delete();
		}
	}

	public static long getFileSize(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children == null) {
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child.getPath());
		}
		return size;
	}

}
