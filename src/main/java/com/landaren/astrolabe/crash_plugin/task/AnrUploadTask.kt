/*
 * Reports an ANR by reading the whole tombstone file into bytes and handing it, with the fields
 * BaseUploadTask already parsed, to the plugin as an AnrEvent through onReportSpecial. Deleting
 * the tombstone happens only inside the event's success callback, so after a failed report the
 * file stays on disk and only the failure is tracked.
 */
package com.landaren.astrolabe.crash_plugin.task

import com.landaren.astrolabe.core.event.BaseCallback
import com.landaren.astrolabe.crash_plugin.CrashCallback
import com.landaren.astrolabe.crash_plugin.CrashPlugin
import com.landaren.astrolabe.crash_plugin.CrashType
import com.landaren.astrolabe.crash_plugin.event.AnrEvent
import com.landaren.astrolabe.crash_plugin.track.CrashTrackManager
import com.landaren.astrolabe.log.log

/**
 * anr上报逻辑
 */
class AnrUploadTask(
    plugin: CrashPlugin,
    path: String?,
    emergency: String?,
    type: Enum<CrashType>,
    crashCallback: CrashCallback?
) : BaseUploadTask(plugin, path, emergency, type, crashCallback) {

    companion object {
        const val TAG = "AnrUploadTask"
    }

    /**
     * Called from run only after tombstoneParserExt returned a map, so logPath here is the same
     * non-empty path that was parsed.
     */
    override fun upload(
        plugin: CrashPlugin,
        logPath: String,
        parsedMap: Map<String, String>
    ) {
        // An empty map would send an event without any fields, so the problem is tracked under its
        // own key and nothing is sent.
        if (parsedMap.isEmpty()) {
            log.e(TAG, "upload file, parsedMap is null or empty")
            CrashTrackManager.instance.report("err_report_params_map_is_empty")
            return
        }
        // Null here covers a missing or zero-size file as well as a read error that getFileDump
        // has already reported.
        val dump = getFileDump(logPath)
        if(dump!=null){
            plugin.onReportSpecial(
                AnrEvent(plugin, parsedMap, dump, BaseCallback(
                    successCallback =  {
                        log.i(TAG, "anr upload success, delete tombstone file")
                        deleteTombstoneExt(logPath)
                    },
                    failCallback =  { message, exception ->
                        log.e(TAG, "anr upload failed: meseage: $message, exception: $exception")
                        CrashTrackManager.instance.report("err_report_all_retry_failed", exception)
                    }
                ))
            )
        }else{
            // The file is not deleted on this path.
            CrashTrackManager.instance.report("err_report_anr_get_file_dump_null")
        }
    }
}
