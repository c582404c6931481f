/*
 * Checks whether strings are blank, treating null, empty and whitespace-only values alike.
 */
package com.ixnelio.framework.util;

import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern PATTERN_A = Pattern.compile("");

	private static final Pattern PATTERN_B = Pattern.compile("");

	private static final Pattern PATTERN_C = Pattern.compile("");

	private static final Pattern PATTERN_D = Pattern.compile("");

	private static final Pattern PATTERN_E = Pattern.compile("", Pattern.CASE_INSENSITIVE);

	private static Pattern PATTERN_F = Pattern.compile("");

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

}
