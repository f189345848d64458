/*
 * CrashUploadTask checks a parsed crash tombstone and, if it passes, sends the parsed fields and
 * the raw file bytes to the plugin as a CrashEvent. BaseUploadTask.run parses the file, calls
 * upload, then passes the map to the crash callback. Within upload, the map is checked in this
 * order: an empty map, a missing java or native stack, then an optional Unity multi-upload
 * hand-off, and only then are the file bytes read and sent. isReStartUpload is used only by the
 * Unity hand-off.
 */
package com.landaren.astrolabe.crash_plugin.task

import com.landaren.astrolabe.core.event.BaseCallback
import com.landaren.astrolabe.crash_plugin.CrashCallback
import com.landaren.astrolabe.crash_plugin.CrashPlugin
import com.landaren.astrolabe.crash_plugin.CrashType
import com.landaren.astrolabe.crash_plugin.event.CrashEvent
import com.landaren.astrolabe.crash_plugin.logic.UnityMultiUploadLogic
import com.landaren.astrolabe.crash_plugin.track.CrashTrackManager
import com.landaren.astrolabe.log.log

/**
 * crash上报逻辑
 */
open class CrashUploadTask constructor(
    plugin: CrashPlugin,
    path: String?,
    emergency: String?,
    type: Enum<CrashType>,
    private val isReStartUpload: Boolean,

    crashCallback: CrashCallback?
) : BaseUploadTask(plugin, path, emergency, type, crashCallback) {

    companion object{
        private const val TAG = "CrashUploadTask"
    }

    override fun upload(
        plugin: CrashPlugin,
        logPath: String,
        parsedMap: Map<String, String>
    ) {
        // An empty map stops the upload but, unlike the stack checks below, leaves the tombstone
        // on disk.
        if (parsedMap.isEmpty()) {
            log.e(TAG, "upload file, parsedMap is null or empty")
            CrashTrackManager.instance.report("err_report_params_map_is_empty")
            return
        }
        //native/java堆栈判断
        parsedMap["Crash type"]?.let {
            // A missing "Crash type" key, or any value other than "java" or "native", skips the
            // stack check and goes on to upload.
            when (it) {
                "java" -> {
                    if (parsedMap["java stacktrace"].isNullOrBlank()) {
                        log.e(TAG, "the java stack does not exist in the java tombstone")
                        CrashTrackManager.instance.report("err_report_java_stack_strace_not_found")
                        // A java tombstone with a blank "java stacktrace" is deleted and never
                        // uploaded.
                        deleteTombstoneExt(logPath)
                        return
                    }
                }
                "native" -> {
                    if (parsedMap["backtrace"].isNullOrBlank()) {
                        log.e(TAG, "the native stack does not exist in the native tombstone")
                        CrashTrackManager.instance.report("err_report_native_stack_strace_not_found")
                        // The same applies to a native tombstone whose "backtrace" is blank: the
                        // file is removed and nothing is sent.
                        deleteTombstoneExt(logPath)
                        return
                    }
                }
            }
        }

        // When crashACCConfig is null or enableUnityDoubleUploadLogic is false, this branch is
        // skipped and the normal upload always runs.
        plugin.crashACCConfig?.let {
            if (it.enableUnityDoubleUploadLogic) {
                try {
                    // A true result means this tombstone is handled elsewhere and the normal
                    // upload is skipped; if it throws, the normal upload still runs.
                    if (UnityMultiUploadLogic.doUnityMultiUploadLogic(logPath, parsedMap, isReStartUpload)) {
                        log.w(TAG, "doUnityMultiUploadLogic, skip this pipeline")
                        return
                    }
                } catch (ex: Throwable) {
                    log.e(TAG, "doUnityMultiUploadLogic failed $ex")
                    CrashTrackManager.instance.report("err_report_do_unity_multi_upload_logic", ex)
                }
            }
        }
        // As with ANR, the tombstone is removed only after a successful upload; on failure or a
        // null dump it is kept.
        val dump = getFileDump(logPath)
        if(dump!=null){
            plugin.onReportSpecial(
                CrashEvent(plugin, parsedMap, dump, BaseCallback(
                    successCallback =  {
                        log.i(TAG, "crash upload success, delete tombstone file")
                        deleteTombstoneExt(logPath)
                    },
                    failCallback =  { message, exception ->
                        log.e(TAG, "crash upload failed: meseage: $message, exception: $exception")
                        CrashTrackManager.instance.report("err_report_all_retry_failed", exception)
                    }
                ))
            )
        }else{
            CrashTrackManager.instance.report("err_report_crash_get_file_dump_null")
        }
    }


}
