/*
 * Sends crash-plugin tracking events to the Monitor singleton and adds a fixed set of plugin and
 * app parameters to each one. A single shared instance is reached through instance. report
 * forwards an error code with an optional throwable and message. The file-size method builds a map
 * for one crash file holding the user and device IDs, the file length in kilobytes and its size
 * bucket.
 */
package com.landaren.astrolabe.crash_plugin.track

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.monitor.monitor.Monitor
import com.landaren.astrolabe.utils.Device
import java.io.File

class CrashTrackManager private constructor() {
    /**
     * The nested object creates the single instance when the companion first reads it.
     */
    private object CrashTrackManagerHolder {
        @Suppress("MagicNumber")
        val holder = CrashTrackManager()
    }

    companion object {
        const val TAG = "CrashTrackManager"
        val instance: CrashTrackManager = CrashTrackManagerHolder.holder
    }

    /**
     * The parameters are appended on every call, so each event carries the current app values.
     */
    fun report(reportTAG: String, throwable: Throwable? = null, errorMsg: String? = null) {
        Monitor.getInstance().monitor(reportTAG, throwable, errorMsg, getAppendParams())
    }

    fun reportDeviceIdMappingWithFileSize(path: String, reportID: String) {
        val file = File(path)
        // A missing path or a directory sends nothing.
        if (file.exists() && file.isFile) {
            // Gives whole kilobytes; for example, 1536000 bytes gives 1500, which falls in the 1
            // MB to 3 MB bucket.
            val fileSize = (file.length() / 1024)
            hashMapOf(
                    Pair("report_tag", "reportDeviceIdMappingWithFileSize"),
                    Pair("UserDeviceId", Astrolabe.userDeviceId),
                    Pair("UserId", Astrolabe.userId),
                    Pair("Aid", Astrolabe.accountId),
                    Pair("DeviceId", Device.deviceId),
                    Pair(CrashTrackConstants.KEY_FILE_SIZE_REAL/* 真实大小 */, fileSize.toString()),
                    Pair(CrashTrackConstants.KEY_FILE_SIZE_TYPE, getFileSizeType(fileSize)),
                    Pair(CrashTrackConstants.KEY_FILE_SIZE_REPORT_ID, reportID)
            ).also {
                // The append parameters are added after the entries above and would replace any
                // entry with the same key.
                it.putAll(getAppendParams())
                Monitor.getInstance().monitor(it)
            }
        }
    }

    private fun getAppendParams(): Map<String, String> {
        // The Params.App values are read each time this map is built.
        return mapOf(
                "plugin_name" to "CrashPlugin",
                "plugin_version" to "1.18.1.3",
                "compile_type" to Params.App.compileType,
                "build_id" to Params.App.buildId,
                "app_id" to Params.App.appId,
                "lifecycle_id" to Params.App.lifecycleId
        )
    }

    private fun getFileSizeType(size: Long): String {
        // The ranges share end points and when takes the first match, so 100 gives less_then_100kb
        // and 1024 gives between_500kb_and_1mb.
        return when (size) {
            in 0..100 -> CrashTrackConstants.KEY_FILE_SIZE_LESS_THEN_100KB
            in 100..500 -> CrashTrackConstants.KEY_FILE_SIZE_BETWEEN_100KB_AND_500KB
            in 500..1024 -> CrashTrackConstants.KEY_FILE_SIZE_BETWEEN_500KB_AND_1MB
            in 1024..3072 -> CrashTrackConstants.KEY_FILE_SIZE_BETWEEN_1MB_AND_3MB
            in 3072..5120 -> CrashTrackConstants.KEY_FILE_SIZE_BETWEEN_3MB_AND_5MB
            in 5120..10240 -> CrashTrackConstants.KEY_FILE_SIZE_BETWEEN_5MB_AND_10MB
            else -> CrashTrackConstants.KEY_FILE_SIZE_MORE_THEN_10MB
        }
    }
}
