/*
 * Parses and formats dates with SimpleDateFormat instances created for Locale.CHINA and cached per
 * pattern in a static map, so each pattern is compiled once. A null date or string yields null,
 * and a string that fails to parse also yields null.
 */
package com.ixnelio.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateUtil {

	public static final String EMPTY = "";
	private static Map<String, SimpleDateFormat> formatCache = new HashMap<String, SimpleDateFormat>();

	private static SimpleDateFormat getFormatter(final String format) {
		String pattern = format;
		// A null format is mapped to EMPTY, so all null-format calls share one cached formatter
		// entry.
		if (pattern == null) {
			pattern = DateUtil.EMPTY;
		}
		SimpleDateFormat formatter = formatCache.get(pattern);
		if (formatter == null) {
			formatter = new SimpleDateFormat(pattern, Locale.CHINA);
			formatCache.put(pattern, formatter);
		}
		return formatter;
	}

	public static Date parseDate(final String str, final String format) {
		if (str == null) {
			return null;
		}
		Date date = null;
		try {
			date = getFormatter(format).parse(str);
		} catch (final ParseException exception) {
		}
		return date;
	}

	public static String formatDate(final Date date, final String format) {
		if (date == null) {
			return null;
		}
		return getFormatter(format).format(date);
	}

}
