/*
 * Turns a server date into display text. Each public method gives a display pattern to reformat,
 * and reformat tries the server patterns in turn.
 */
package com.mirito.shinkong.format;

import com.ixnelio.framework.util.DateUtil;

import java.util.Date;

/**
 * Server dates come as yyyy-MM-dd (balances) or yyyyMMdd (birth); text that is neither comes
 * back unchanged.
 */
public class DateFormats {

    /**
     * The order matters: yyyy-MM-dd is tried first, and yyyyMMdd only when that gives null.
     */
    private static final String[] SERVER_PATTERNS = {"yyyy-MM-dd", "yyyyMMdd"};

    /**
     * An expiry date, e.g. 2025年12月31日.
     */
    public static String formatDate(String serverDate) {
        return reformat(serverDate, "yyyy年MM月dd日");
    }

    /**
     * A profile date, e.g. 1999-03-07.
     */
    public static String toDisplayDate(String serverDate) {
        return reformat(serverDate, "yyyy-MM-dd");
    }

    private static String reformat(String serverDate, String displayPattern) {
        for (String pattern : SERVER_PATTERNS) {
            // DateUtil returns null for text the pattern can't read, and the loop then moves on to
            // the next pattern. For example, "19990307" is read by the second pattern and comes
            // back as "1999-03-07".
            Date date = DateUtil.parseDate(serverDate, pattern);
            if (date != null) {
                return DateUtil.formatDate(date, displayPattern);
            }
        }
        // The original text is returned, so that the screen still shows something it can't read.
        return serverDate;
    }
}
