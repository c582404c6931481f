/*
 * Saves, loads and deletes single Java-serialized objects as private files in the app's internal
 * files directory. saveObject returns true only after writeObject and flush succeed; loadObject
 * returns null when the file is absent or on any read or deserialization error. Errors are logged
 * through Logger rather than thrown.
 */
package com.ixnelio.framework.util;

import android.content.Context;

import com.ixnelio.framework.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStore {

	private static final String TAG = "";

	public static boolean saveObject(Context context, Object object, String fileName) {
		// Null arguments and blank file names such as "  " are rejected before any file is opened.
		if (context == null || object == null || fileName == null || fileName.trim().length() == 0) {
			return false;
		}
		boolean isSuccess = false;
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objectOutputStream = null;

		try {
			// MODE_PRIVATE replaces any existing file of the same name, so saving twice under one
			// name keeps only the second object.
			fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			// An object that is not Serializable throws NotSerializableException here, which is
			// caught and leads to a false result.
			objectOutputStream.writeObject(object);
			objectOutputStream.flush();
			isSuccess = true;
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage(), e);
		} finally {
			try {
				if (objectOutputStream != null) {
					// Failures while closing are logged only; they do not change an isSuccess
					// already set to true.
					objectOutputStream.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (Exception e) {
				Logger.error(TAG, e.getMessage(), e);
			}
		}
		return isSuccess;
	}

	/**
	 * There is no argument guard: a null context throws inside objectExists, which is inside the
	 * try, so it is logged and null is returned.
	 */
	public static Object loadObject(Context context, String fileName) {
		FileInputStream fileInputStream = null;
		ObjectInputStream objectInputStream = null;
		Object object = null;
		try {
			if (objectExists(context, fileName)) {
				fileInputStream = context.openFileInput(fileName);
				objectInputStream = new ObjectInputStream(fileInputStream);
				// The caller must cast the result; a missing class throws ClassNotFoundException,
				// which is caught and gives null.
				object = objectInputStream.readObject();
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage(), e);
		} finally {
			try {
				if (objectInputStream != null) {
					objectInputStream.close();
				}
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (Exception e) {
				Logger.error(TAG, e.getMessage(), e);
			}
		}
		return object;
	}

	public static boolean deleteObject(Context context, String fileName) {
		if (context == null || fileName == null) {
			return false;
		}
		// deleteFile returns false when no file of that name exists.
		return context.deleteFile(fileName);
	}

	public static boolean objectExists(Context context, String fileName) {
		File file = context.getFileStreamPath(fileName);
		return file != null && file.exists();
	}

}
