/*
 * Logging hook used by all the screenshot classes; doLog's body is empty.
 */
package com.syvibex.screenshot.mediaprojection;

public class Utils {
    private final static boolean enableLog = true;
    public static void doLog(String tag, int level, String string) {
    }
}
