package com.landaRen.support.utils;

import android.util.Log;

/**
 * Logcat logger of the support layer. Levels are switched on by ComboLog.init from the host's
 * log-control provider; by default debug and verbose are off, the other levels on. Each line is
 * tagged with the calling class, method and line.
 */
public final class LogUtils {
    public static String tag = "TorviNor";

    public static boolean allowD = false;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = false;
    public static boolean allowW = true;

    private LogUtils() { }

    /**
     * "Class.method(L:n)" of the caller of the logging method, after the tag.
     */
    private static String generateTag() {
        // Index 4: getStackTrace, generateTag, the logging method, then its caller.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String callerClazzName = caller.getClassName();
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        return tag + " " + StringUtils.safeFormat("%s.%s(L:%d)",
                callerClazzName, caller.getMethodName(), caller.getLineNumber());
    }

    public static void d(String msg) {
        if (allowD) Log.d(generateTag(), String.valueOf(msg));
    }

    /**
     * A debug line under the caller's own tag.
     */
    public static void d(String tag, String msg) {
        if (allowD) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg, Throwable tr) {
        if (allowD) Log.d(generateTag(), String.valueOf(msg), tr);
    }

    public static void e(String msg) {
        if (allowE) Log.e(generateTag(), String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        if (allowE) Log.e(generateTag(), String.valueOf(msg), tr);
    }

    public static void i(String msg) {
        if (allowI) Log.i(generateTag(), String.valueOf(msg));
    }

    public static void i(String msg, Throwable tr) {
        if (allowI) Log.i(generateTag(), String.valueOf(msg), tr);
    }

    public static void v(String msg) {
        if (allowV) Log.v(generateTag(), String.valueOf(msg));
    }

    public static void v(String msg, Throwable tr) {
        if (allowV) Log.v(generateTag(), String.valueOf(msg), tr);
    }

    public static void w(String msg) {
        if (allowW) Log.w(generateTag(), String.valueOf(msg));
    }

    public static void w(String msg, Throwable tr) {
        if (allowW) Log.w(generateTag(), String.valueOf(msg), tr);
    }

    public static void w(Throwable tr) {
        if (allowW) Log.w(generateTag(), tr);
    }
}
