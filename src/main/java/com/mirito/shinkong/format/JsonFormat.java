/*
 * A null-aware string getter for org.json objects.
 */
package com.mirito.shinkong.format;

import org.json.JSONObject;

public class JsonFormat {

    /**
     * Null when the object is null, the key is absent or its value is JSON null, so the text
     * "null" is never returned. Any other value comes back as its string form.
     */
    public static String getString(JSONObject obj, String key) {
        // isNull is true for a missing key as well as for JSON null. So {"a":5} gives "5", and
        // {"a":null} or {} gives null.
        if (obj == null || key == null || obj.isNull(key)) {
            return null;
        }
        return obj.optString(key);
    }
}
