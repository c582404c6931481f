/*
 * Hashes a string's bytes in the platform default charset with MessageDigest and returns the
 * digest as lowercase hex, two characters per byte, high nibble first.
 */
package com.ixnelio.framework.security;

import java.security.MessageDigest;

public class Hasher {

	public static String toHexDigest(String str) {
		if (str == null) {
			return null;
		}
		StringBuffer digest = new StringBuffer();
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("");
			messageDigest.update(str.getBytes());

			byte[] hashBytes = messageDigest.digest();
			for (byte b : hashBytes) {
				// The byte is sign-extended to int, so the mask matters: for 0xA3 (-93) the shift
				// leaves high bits set, and & 0xf keeps just 10, giving "a", then the low nibble
				// gives "3".
				int high = b >>> 4 & 0xf;
				digest.append(Integer.toString(high, 16));
				int low = b & 0xf;
				digest.append(Integer.toString(low, 16));
			}
		} catch (Exception e) {
		}
		return digest.toString();
	}
}
