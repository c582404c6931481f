/*
 * Places a phone call straight away through an ACTION_CALL intent whose URI is PREFIX followed by
 * the number; Android requires the CALL_PHONE permission for this.
 */
package com.ixnelio.framework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CallUtil {

	public static final String PREFIX = "";

	public static void dial(Context context, String number) {
		Uri uri = Uri.parse(PREFIX + number);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		context.startActivity(intent);
	}

}
