/*
 * Returns true for any non-null, non-empty string, whitespace included.
 */
package com.bellerex.util.lang;

public class StringUtil {
    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
