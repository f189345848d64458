package com.landaRen.support.utils;

import java.util.Locale;

/**
 * String helpers of the support layer.
 */
public final class StringUtils {
    private StringUtils() { }

    /**
     * String.format in a fixed locale (digits stay ASCII whatever the device language); a format
     * that does not fit its arguments gives the format itself instead of an exception.
     */
    public static String safeFormat(String format, Object... args) {
        if (format == null) {
            return "";
        }
        try {
            return String.format(Locale.ENGLISH, format, args);
        } catch (Exception e) {
            return format;
        }
    }

    /**
     * True when any of the values is null or empty.
     */
    public static boolean isEmpty(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (value == null || value.length() == 0) {
                return true;
            }
        }
        return false;
    }
}
