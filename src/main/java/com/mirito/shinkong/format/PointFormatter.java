/*
 * Formats points for display.
 */
package com.mirito.shinkong.format;

import java.util.Locale;

public class PointFormatter {

    /**
     * A points count with thousands grouping, e.g. 12,000.
     */
    public static String format(int points) {
        // Locale.CHINA groups with commas every three digits, e.g. 1234567 gives "1,234,567" and
        // -1500 gives "-1,500".
        return String.format(Locale.CHINA, "%,d", points);
    }
}
