/*
 * Static logging facade over android.util.Log. init sets the tag prefix and reads level switches
 * from a content provider, turning extra levels on in this class and in LogUtils. Each
 * d/e/i/v/w/wtf call checks its allow flag, builds a tag naming the calling class, method and
 * line, writes to Logcat, and passes the same entry to an optional LogInterceptor through saveLog.
 * Every method first offers the call to m__m by its own index (0 to 17) and runs its body only
 * when that redirect is not taken. All state is in mutable static fields shared by every caller,
 * with no synchronization.
 */
package com.torvinor.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.landaRen.support.utils.LogInterceptor;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ComboLog {
    /**
     * When set and isRedirect(n) is true for a method's index, that method hands its arguments to
     * invocationDispatch and returns its result instead of running its body.
     */
    public static RuntimeDirector m__m;

    /**
     * Receives a copy of every entry that passes its allow flag; while it is null, entries go only
     * to Logcat.
     */
    public static LogInterceptor interceptor;

    /**
     * Prefix for every generated tag; init replaces it with the host package string.
     */
    public static String tag = "TorviNor";
    /**
     * Default switches: debug and verbose are off, while info, warn, error and wtf are on.
     * setDebugLog only ever turns switches on, so nothing here turns a level off again after init.
     */
    public static boolean allowD = false;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = false;
    public static boolean allowW = true;
    public static boolean allowWtf = true;
    //是否将所有日志都上调至 I
    public static boolean isLogUp = false;

    /**
     * The provider queried by init; its first row's PROVIDER_COL value holds the level switches.
     */
    public static final String PROVIDER_URI = "content://com.torvinor.framework.control/info/1";
    public static final String PROVIDER_COL = "combo_log";

    private ComboLog() { }

    /**
     * Replaces any earlier interceptor; passing null stops delivery.
     */
    public static void logIntercept(LogInterceptor logInterceptor) {
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, null, logInterceptor);
            return;
        }

        interceptor = logInterceptor;
    }

    /**
     * Returns true only when the provider gives a non-empty control string that leaves allowV on.
     * A failed query is logged as a warning and leaves the cursor null, so init returns false.
     */
    public static boolean init(Context context, String hostPkt) {
        if (m__m != null && m__m.isRedirect(1)) {
            return (boolean) m__m.invocationDispatch(1, null, context, hostPkt);
        }

        // Set before the first log call so that the "init log" line already carries the new tag.
        ComboLog.tag = hostPkt;
        ComboLog.i("init log");
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor = contentResolver.query(Uri.parse(PROVIDER_URI), null, null, null, null);
        } catch (Exception e) {
            ComboLog.w("init client log Exception: " + e.toString());
        }
        if (cursor != null && cursor.getCount() > 0) {
            String logControl = "";
            try {
                // Only the first row is read, and the finally block closes the cursor even if
                // reading the column throws.
                if (cursor.moveToNext()) {
                    logControl = cursor.getString(cursor.getColumnIndex(PROVIDER_COL));
                }
            } finally {
                cursor.close();
            }
            ComboLog.d("client logcontrol info: " + logControl);
            // An empty value or a missing row leaves every switch at its default.
            if (TextUtils.isEmpty(logControl)) {
                return false;
            }

            return setDebugLog(logControl);
        }
        // Reached when the query returned a cursor with zero rows; it is still closed.
        if (cursor != null) {
            cursor.close();
        }

        return false;
    }

    /**
     * Matches single letters anywhere in the string. For example, "dw" turns on debug and warn,
     * "wup" turns on warn and isLogUp, and "all" turns on every level plus isLogUp. wtf is never
     * changed here. The result is allowV, so it is true only when verbose ended up on, whether
     * from this string or from an earlier call.
     */
    private static boolean setDebugLog(String logControl) {
        if (m__m != null && m__m.isRedirect(2)) {
            return (boolean) m__m.invocationDispatch(2, null, logControl);
        }
        // Each switch is mirrored into LogUtils so the support library's logger follows the same
        // levels.
        if (logControl.contains("all")) {
            allowV = true;
            LogUtils.allowV = true;
            allowD = true;
            LogUtils.allowD = true;
            allowI = true;
            LogUtils.allowI = true;
            allowW = true;
            LogUtils.allowW = true;
            allowE = true;
            LogUtils.allowE = true;
            isLogUp = true;
        } else {
            if (logControl.contains("v")) {
                allowV = true;
                LogUtils.allowV = true;
            }
            if (logControl.contains("d")) {
                allowD = true;
                LogUtils.allowD = true;
            }
            if (logControl.contains("i")) {
                allowI = true;
                LogUtils.allowI = true;
            }
            if (logControl.contains("w")) {
                allowW = true;
                LogUtils.allowW = true;
            }
            if (logControl.contains("e")) {
                allowE = true;
                LogUtils.allowE = true;
            }
        }
        // Checked apart from the branches above, so "up" raises debug and verbose output to INFO
        // in both cases.
        if (logControl.contains("up")) {
            isLogUp = true;
        }
        return allowV;
    }

    private static String generateTag() {
        if (m__m != null && m__m.isRedirect(3)) {
            return (String) m__m.invocationDispatch(3, null, ArrayHelper.EMPTY);
        }

        // Index 4 skips the stack-capture frames, generateTag itself and the public log method, to
        // reach that method's caller. It relies on exactly one logging method lying between the
        // caller and this method; any extra wrapper shifts the frame and names the wrong caller.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String callerClazzName = caller.getClassName();
        // Keeps only the simple class name; lastIndexOf returns -1 when there is no dot, so the
        // whole name is kept.
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        String tag = StringUtils.safeFormat("%s.%s(L:%d)",
                callerClazzName, caller.getMethodName(), caller.getLineNumber());
        tag = ComboLog.tag == null ? tag : ComboLog.tag + " " + tag;
        return tag;
    }

    /**
     * The tag is built only after the allow check, so disabled levels skip the stack walk.
     */
    public static void d(String msg) {
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, null, msg);
            return;
        }

        if (allowD) {
            String tag = generateTag();
            // With isLogUp set, debug output is written and saved at INFO so it shows under an
            // info-level filter; v does the same below.
            if (isLogUp) {
                Log.i(tag, msg);
                saveLog(Log.INFO, tag, msg, null);
            } else {
                Log.d(tag, msg);
                saveLog(Log.DEBUG, tag, msg, null);
            }

        }
    }

    public static void d(String msg, Throwable tr) {
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, null, msg, tr);
            return;
        }

        if (allowD) {
            String tag = generateTag();
            if (isLogUp) {
                Log.i(tag, msg, tr);
                saveLog(Log.INFO, tag, msg, tr);
            } else {
                Log.d(tag, msg, tr);
                saveLog(Log.DEBUG, tag, msg, tr);
            }
        }
    }

    /**
     * Errors have no isLogUp branch and always keep the ERROR level.
     */
    public static void e(String msg) {
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, null, msg);
            return;
        }

        if (allowE) {
            String tag = generateTag();
            Log.e(tag, msg);
            saveLog(Log.ERROR, tag, msg, null);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, null, msg, tr);
            return;
        }

        if (allowE) {
            String tag = generateTag();
            Log.e(tag, msg, tr);
            saveLog(Log.ERROR, tag, msg, tr);
        }
    }

    public static void i(String msg) {
        if (m__m != null && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, null, msg);
            return;
        }

        if (allowI) {
            String tag = generateTag();
            Log.i(tag, msg);
            saveLog(Log.INFO, tag, msg, null);
        }
    }

    public static void i(String msg, Throwable tr) {
        if (m__m != null && m__m.isRedirect(9)) {
            m__m.invocationDispatch(9, null, msg, tr);
            return;
        }

        if (allowI) {
            String tag = generateTag();
            Log.i(tag, msg, tr);
            saveLog(Log.INFO, tag, msg, tr);
        }
    }

    public static void v(String msg) {
        if (m__m != null && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, null, msg);
            return;
        }

        if (allowV) {
            String tag = generateTag();
            if (isLogUp) {
                Log.i(tag, msg);
                saveLog(Log.INFO, tag, msg, null);
            } else {
                Log.v(tag, msg);
                saveLog(Log.VERBOSE, tag, msg, null);
            }
        }
    }

    public static void v(String msg, Throwable tr) {
        if (m__m != null && m__m.isRedirect(11)) {
            m__m.invocationDispatch(11, null, msg, tr);
            return;
        }

        if (allowV) {
            String tag = generateTag();
            if (isLogUp) {
                Log.i(tag, msg, tr);
                saveLog(Log.INFO, tag, msg, tr);
            } else {
                Log.v(tag, msg, tr);
                saveLog(Log.VERBOSE, tag, msg, tr);
            }
        }
    }

    public static void w(String msg) {
        if (m__m != null && m__m.isRedirect(12)) {
            m__m.invocationDispatch(12, null, msg);
            return;
        }

        if (allowW) {
            String tag = generateTag();
            Log.w(tag, msg);
            saveLog(Log.WARN, tag, msg, null);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (m__m != null && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, null, msg, tr);
            return;
        }

        if (allowW) {
            String tag = generateTag();
            Log.w(tag, msg, tr);
            saveLog(Log.WARN, tag, msg, tr);
        }
    }

    /**
     * Passes an empty message, so the interceptor receives just a newline followed by the stack
     * trace.
     */
    public static void w(Throwable tr) {
        if (m__m != null && m__m.isRedirect(14)) {
            m__m.invocationDispatch(14, null, tr);
            return;
        }

        if (allowW) {
            String tag = generateTag();
            Log.w(tag, tr);
            saveLog(Log.WARN, tag, "", tr);
        }
    }

    public static void wtf(String msg) {
        if (m__m != null && m__m.isRedirect(15)) {
            m__m.invocationDispatch(15, null, msg);
            return;
        }

        // Controlled by allowWtf, which init never changes.
        if (allowWtf) {
            String tag = generateTag();
            Log.wtf(tag, msg);
            // Printed through Log.wtf but handed to the interceptor with the WARN level, because
            // there is no separate wtf level.
            saveLog(Log.WARN, tag, msg, null);
        }
    }

    public static void wtf(String msg, Throwable tr) {
        if (m__m != null && m__m.isRedirect(16)) {
            m__m.invocationDispatch(16, null, msg, tr);
            return;
        }

        if (allowWtf) {
            String tag = generateTag();
            Log.wtf(tag, msg, tr);
            saveLog(Log.WARN, tag, msg, tr);
        }
    }

    /**
     * Every public log method funnels into here after printing, so the interceptor sees the same
     * tag, and a level that reflects the isLogUp raise.
     */
    private static void saveLog(int level, String tag, String msg, Throwable tr) {
        if (m__m != null && m__m.isRedirect(17)) {
            m__m.invocationDispatch(17, null, level, tag, msg, tr);
            return;
        }

        if (interceptor == null) {
            return;
        }
        // The timestamp is taken here, at delivery time. Log.getStackTraceString returns an empty
        // string for a null throwable, so entries without one still end with a trailing newline.
        interceptor.logDeliver(System.currentTimeMillis(), level, tag, msg + "\n" + Log.getStackTraceString(tr));
    }
}
