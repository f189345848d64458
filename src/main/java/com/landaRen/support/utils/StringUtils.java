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

    /**
     * A colour written as hex text ("#RRGGBB", "#AARRGGBB", or without "#") as a number; six
     * digits get an opaque alpha. Text that is not hex gives 0.
     */
    public static long str2Hex(String value) {
        if (value == null) {
            return 0;
        }
        String hex = value.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        try {
            long color = Long.parseLong(hex, 16);
            return hex.length() <= 6 ? color | 0xFF000000L : color;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
