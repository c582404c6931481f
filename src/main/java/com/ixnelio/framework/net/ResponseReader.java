/*
 * Reads an HTTP response body as text, decoding with UTF-8 when the entity names no charset; any
 * failure is logged and gives null.
 */
package com.ixnelio.framework.net;

import com.ixnelio.framework.log.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ResponseReader {

	public static String read(HttpResponse response) {
		try {
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			Logger.error("ResponseReader", e.getMessage(), e);
			return null;
		}
	}

}
