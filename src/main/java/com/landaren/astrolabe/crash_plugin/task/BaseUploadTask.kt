/*
 * Runnable base for crash report uploads: run parses the tombstone at path with xcrash's
 * TombstoneParser, adds a ReportId, passes the map to the subclass's upload and then gives a
 * read-only view of it to the CrashCallback. Each failure on the way is logged and reported
 * through CrashTrackManager under its own key, and parsing then yields null so neither upload nor
 * the callback runs. Companion helpers reformat and subtract timestamps written in
 * simpleDateFormat's pattern, while getFileDump and deleteTombstoneExt are shared with subclasses.
 */
package com.landaren.astrolabe.crash_plugin.task

import com.landaren.astrolabe.crash_plugin.CrashCallback
import com.landaren.astrolabe.crash_plugin.CrashPlugin
import com.landaren.astrolabe.crash_plugin.CrashType
import com.landaren.astrolabe.crash_plugin.track.CrashTrackManager
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.utils.Device
import com.landaren.astrolabe.utils.md5
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.TimeZone
import xcrash.TombstoneManager
import xcrash.TombstoneParser

/**
 * path and emergency go straight to TombstoneParser.parse; type and crashCallback are used only
 * after a successful parse.
 */
abstract class BaseUploadTask constructor(
    private val plugin: CrashPlugin,
    private val path: String?,
    private val emergency: String?,
    private val type: Enum<CrashType>,
    private val crashCallback: CrashCallback?
) : Runnable {

    companion object {
        private const val TAG = "BaseUploadTask"

        //默认参数配置
        const val DEFAULT_PARAM_VALUE: String = ""
        const val DEFAULT_PARAM_NUMBER: Long = 0

        /**
         * Input pattern shared by parseTime and calUseDuration, e.g. 2020-01-02T03:04:05.678+0800.
         */
        private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH)

        /**
         * Null, empty or unparsable input gives DEFAULT_PARAM_VALUE; a parse failure is also
         * tracked.
         */
        fun parseTime(time: String?): String {
            if (time.isNullOrEmpty()) {
                return DEFAULT_PARAM_VALUE
            }
            try {
                simpleDateFormat.parse(time)?.let {
                    // A new formatter per call keeps the GMT time zone off the shared parser; e.g.
                    // 2020-01-02T03:04:05.678+0800 becomes 2020-01-01T19:04:05Z, dropping
                    // milliseconds and writing Z as a literal.
                    return SimpleDateFormat(
                        "yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'",
                        Locale.ENGLISH
                    ).apply {
                        timeZone = TimeZone.getTimeZone("GMT")
                    }.format(it)
                }
            } catch (e: ParseException) {
                e.printStackTrace()
                CrashTrackManager.instance.report("err_report_parse_error", e)
            }
            return DEFAULT_PARAM_VALUE
        }

        /**
         * 计算游戏起止时间
         */
        fun calUseDuration(start: String?, crash: String?): Long {

            // Stays 0 for a null input, an unparsable input or a crash time earlier than start.
            var usedTime: Long = 0
            if (start == null || crash == null)
                return usedTime
            try {
                // The result is crash minus start in milliseconds.
                val crashTime = simpleDateFormat.parse(crash)?.time
                val startTime = simpleDateFormat.parse(start)?.time
                if (crashTime != null && startTime != null) {
                    // E.g. start 2020-01-02T03:04:05.000+0000 and crash
                    // 2020-01-02T03:04:06.500+0000 give 1500.
                    if (crashTime >= startTime) {
                        usedTime = crashTime - startTime
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
                CrashTrackManager.instance.report("err_report_parse_error", e)
            }
            return usedTime
        }
    }


    /**
     * Upload runs before the callback, both on whatever thread executes this task.
     */
    override fun run() {
        log
            .i(TAG, "BaseUploadTask start，running in thread: [${Thread.currentThread().name}], path: $path, emergency: $emergency")
        // path!! cannot throw here because tombstoneParserExt returns null for a null or empty
        // path.
        tombstoneParserExt(path, emergency)?.let { map ->
            upload(plugin, path!!, map)
            crashCallback?.onCrash(type,Collections.unmodifiableMap(map))
        }
    }

    /**
     * Receives the parsed, trimmed map with ReportId already set.
     */
    abstract fun upload(plugin: CrashPlugin, logPath: String, parsedMap: Map<String, String>)

    /** xcrash 文件解析扩展 */
    private fun tombstoneParserExt(
        logPath: String?,
        emergency: String?
    ): Map<String, String>? {
        if (logPath.isNullOrEmpty()) {
            log.e(TAG, "logPath is empty: $logPath")
            CrashTrackManager.instance.report("err_parse_path_is_empty")
            return null
        }
        val logFile = File(logPath)
        if (!logFile.exists()) {
            log.e(TAG, "file dose not exists: $logPath")
            CrashTrackManager.instance.report("err_parse_file_not_exist")
            return null
        }
        // A zero-length file holds nothing to parse, so it is deleted; a missing file only gets
        // reported.
        if (logFile.length() == 0L) {
            log.e(TAG, "file is empty: $logPath")
            CrashTrackManager.instance.report("err_parse_file_is_empty")
            deleteTombstoneExt(logPath)
            return null
        }
        try {
            val parsedMap: MutableMap<String, String> =
                TombstoneParser.parse(logPath, emergency)
            // Sections added by appendSection read back with their closing line break.
            parsedMap.replaceAll { _, value -> value.removeSuffix("\n") }
            // MD5 of the device id joined with the path, so the same file on the same device
            // always gets the same id.
            parsedMap["ReportId"] = md5(Device.deviceId + logPath)
            //监控崩溃系统错误
            parsedMap["xcrash error"]?.let {
                log
                    .e(TAG, "crash sdk internal error: $it")
                CrashTrackManager.instance.report("err_sdk_internal_error", errorMsg = it)
            }
            // A blank BuildId is tracked but does not stop the upload.
            if (parsedMap["BuildId"].isNullOrBlank()) {
                CrashTrackManager.instance.report("err_report_build_id_invalid")
            }
            return parsedMap
        } catch (e: Throwable) {
            log.e(TAG, "tombstone parser throwable occurs: $logPath")
            CrashTrackManager.instance.report("err_parse_tombstone_error", e)
        }
        return null
    }

    /**
     * A null or empty path is tracked instead of being passed to TombstoneManager.
     */
    protected fun deleteTombstoneExt(logPath: String?) {
        if (logPath.isNullOrEmpty()) {
            CrashTrackManager.instance.report("err_delete_file_path_is_empty")
            return
        }
        TombstoneManager.deleteTombstone(logPath)
    }

    /**
     * 获取dump文件
     */
    fun getFileDump(logPath: String): ByteArray? {
        return try {
            readFileToByteArray(File(logPath))
        } catch (e: Exception) {
            log.e(TAG, "file to byte array failed")
            CrashTrackManager.instance.report("err_report_file_to_byte_failed", e)
            null
        }
    }

    @Throws(IOException::class)
    private fun readFileToByteArray(file: File): ByteArray? {
        if (!file.exists()) {
            return null
        }
        // use closes the stream on every return, including the early one for a zero-size file.
        FileInputStream(file).use { fileInputStream ->
            if (fileInputStream.channel.size() == 0L) {
                return null
            }
            // The buffer is sized from available() and filled by a single read call.
            val buffer = ByteArray(fileInputStream.available())
            fileInputStream.read(buffer)
            return buffer
        }
    }
}
