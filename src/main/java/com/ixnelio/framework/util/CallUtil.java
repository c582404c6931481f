package com.ixnelio.framework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CallUtil {

	public static final String PREFIX = "";

	public static void dial(Context context, String number) {
		String tmp = PREFIX + number;
		Uri uri = Uri.parse(tmp);
		Intent intent = new Intent(android.content.Intent.ACTION_CALL, uri);
		context.startActivity(intent);
	}

}
