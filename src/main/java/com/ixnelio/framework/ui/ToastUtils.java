/*
 * Shows a short toast with the application context from any thread: a call on the main thread
 * shows it at once, while any other call posts it to a handler bound to the main looper.
 */
package com.ixnelio.framework.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixnelio.framework.LibApplication;

public class ToastUtils {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void show(int resId) {
		show(LibApplication.getInstance().getString(resId));
	}

	public static void show(final CharSequence text) {
		Runnable toast = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LibApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.run();
		} else {
			handler.post(toast);
		}
	}

}
