/*
 * Null-tolerant string checks, a string join that skips nulls, and a Gson-based test of whether
 * text is a JSON object or array.
 */
package com.belterix.lzxnote.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The value is trimmed first, so "  " is blank even though isNotEmpty("  ") is true.
     */
    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * True for a JSON object or array; false for null, plain text or a bare value.
     */
    public static boolean isJson(String str) {
        if (isEmpty(str)) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(str);
            // A bare value such as "42" still parses, to a primitive, so this type check is what
            // rejects it. Malformed text is rejected by the catch below.
            return element.isJsonObject() || element.isJsonArray();
        } catch (JsonParseException e) {
            return false;
        }
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Nulls are skipped rather than written as "null": concat("a", null, "b") gives "ab".
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
