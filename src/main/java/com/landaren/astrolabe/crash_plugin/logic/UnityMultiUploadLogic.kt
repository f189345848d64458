package com.landaren.astrolabe.crash_plugin.logic

import com.landaren.astrolabe.crash_plugin.track.CrashTrackManager
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.utils.BaseUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import xcrash.TombstoneManager

/**
 * Unity Multi Process Upload
 */
object UnityMultiUploadLogic {
    private const val TAG = "UnityMultiUploadLogic"

    private const val KEY_NATIVE = "native"
    private const val KEY_JAVA = "java"

    const val KEY_UNITY_CRASH_RECORD = "crash_record"
    const val LENGTH_UNITY_CRASH_RECORD = 10

    /**
     * Returns true when this log should not be uploaded now, either because it is deferred or
     * because it was deleted as a duplicate. Every crash with parseable times is first recorded,
     * whether or not it is a java crash.
     */
    fun doUnityMultiUploadLogic(logPath: String, parsedMap: Map<String, String>, isReStartUpload : Boolean):Boolean {
        val start = parseSecondTime(parsedMap["Start time"])
        val crash = parseSecondTime(parsedMap["Crash time"])
        val crashType = parsedMap["Crash type"]

        // Both times must parse, because the start second is the key that links a native crash to
        // its java twin.
        if (start == -1L || crash == -1L) return false

        // save record include start time, crash time
        val sp = BaseUtils.getCustomSPImpl(KEY_UNITY_CRASH_RECORD)
        if (sp != null) {
            log.i(TAG, "doUnityMultiUploadLogic: sava crashType: $crashType, startTime: $start, crashTime: $crash")
            // Keyed by type and start second, e.g. "native_1700000000" -> crash second, so a later
            // java log from the same run can find it.
            sp.edit().putString("${crashType}_$start", "$crash").apply()
        }

        // special case for unity filter, no java no handle
        if (parsedMap["Crash type"] != KEY_JAVA) return false
        val javaStack: String = parsedMap["java stacktrace"] ?: return false
        if (javaStack.isEmpty()) return false

        // case 1, when crash, if a java crash is found and it is covered by native,
        // skip this upload this time, and wait for the next time,
        // to avoid adding one more java crash to the server
        val getIsNativeToJava = checkIsNativeToJava(javaStack)
        // At crash time a native-caused java crash is only deferred, not deleted, so it is checked
        // again on restart once the native record may exist.
        if (!isReStartUpload) {
            return if (getIsNativeToJava) {
                log.w(TAG, "doUnityMultiUploadLogic: this crash is Unity special logic (native cover to java) , skip this upload when crashing")
                true
            } else {
                false
            }
        } else {
            // case 2, when app restarts, if you find a duplicate crash, delete this entry directly
            if (getIsNativeToJava && checkIsSameTime(start)) {
                log.w(TAG, "doUnityMultiUploadLogic: find double case, delete this tombstones $logPath")
                TombstoneManager.deleteTombstone(logPath)
                CrashTrackManager.instance.report("err_delete_unity_multi_crash")
                return true
            }

            log.i(TAG, "doUnityMultiUploadLogic: nothing happened")
        }

        return false
    }

    private fun checkIsSameTime(startTime: Long): Boolean {
        val sp = BaseUtils.getCustomSPImpl(KEY_UNITY_CRASH_RECORD) ?: return false

        // match with History crash time, and check the crash type is Native
        return sp.contains("${KEY_NATIVE}_$startTime")
    }


    private fun checkIsNativeToJava(javaStack : String): Boolean {
        // The stack must mention "signal" and a fatal signal name before it is treated as a native
        // crash surfacing in java.
        if (!javaStack.contains("signal")) return false
        return javaStack.contains("SIGABRT") ||
                javaStack.contains("SIGBUS") ||
                javaStack.contains("SIGFPE") ||
                javaStack.contains("SIGILL") ||
                javaStack.contains("SIGSEGV") ||
                javaStack.contains("SIGTRAP") ||
                javaStack.contains("SIGSYS") ||
                javaStack.contains("SIGSTKFLT")
    }

    /**
     * Returns whole seconds since the epoch, or -1 when the time is missing or unparseable;
     * milliseconds are dropped so java and native records of one start match.
     */
    private fun parseSecondTime(time : String?): Long {
        if (time == null) return -1

        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH)
        try {
             val crashTime: Date? = sdf.parse(time)
            if (crashTime != null) return crashTime.time / 1000
        } catch (e: ParseException) {
            e.printStackTrace()
            CrashTrackManager.instance.report("err_report_parse_error", e)
        }

        return -1
    }
}
