/*
 * Adds device, app and account metadata to a crash log file on disk before the caller's completion
 * step runs. crashHappen checks that the path is non-empty and that the file exists, and otherwise
 * reports a tracking event and returns. It then calls appendExtraData, runs handleFinish, and
 * reports a device-id mapping. appendExtraData gathers values in one try block and writes them in
 * a second, so a failure while gathering still lets the values already collected be written.
 */
package com.landaren.astrolabe.crash_plugin

import android.content.Context
import android.text.TextUtils
import android.util.Base64

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.startup.CorrectSystemTime
import com.landaren.astrolabe.crash_plugin.track.CrashTrackManager
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.utils.BaseUtils
import com.landaren.astrolabe.utils.Device
import com.landaren.astrolabe.utils.getProcessErrorInfo
import com.landaren.astrolabe.utils.md5

import java.io.File

import xcrash.TombstoneManager

class CrashHandler {
    companion object {
        private const val TAG = "CrashHandler"
    }

    fun crashHappen(
        context: Context?,
        logPath: String?,
        crashType: CrashType,
        customData: String,
        handleFinish: () -> Unit
    ) {
        // Both early returns skip appendExtraData and handleFinish, so the caller's completion
        // step never runs for an empty or missing path.
        if (logPath.isNullOrEmpty()) {
            // 此处应该不会发生路径为空的情况
            log.e(TAG, "logPath is empty: $logPath")
            CrashTrackManager.instance.report("err_extra_data_append_path_empty")
            return
        }

        if (!File(logPath).exists()) {
            // 此处应该不会发生文件不存在的情况
            log.e(TAG, "logPath is not exists: $logPath")
            CrashTrackManager.instance.report("err_extra_data_append_file_not_exist")
            return
        }
        appendExtraData(logPath, customData, crashType == CrashType.ANR, context)

        // Runs only after the metadata write attempt; appendExtraData catches Exception in both of
        // its phases, so such failures do not stop this call.
        handleFinish()
        // The second argument is the md5 helper's result for the device id concatenated with the
        // log path, so the key depends on both the device and the file.
        CrashTrackManager.instance.reportDeviceIdMappingWithFileSize(
            logPath, md5(Device.deviceId + logPath)
        )
    }

    /**
     * 向日志文本添加上报自定义数据
     *
     * @param logPath 日志文本路径
     */
    private fun appendExtraData(logPath: String, customData: String, isAnr: Boolean, context: Context?) {
        // This is a HashMap, so the sections are appended in hash order rather than in the order
        // of the assignments below.
        val map = hashMapOf<String, String>()

        // If any getter throws, the later keys are skipped, but the entries already put are still
        // written by the second block.
        try {
            map["NetWork"] = Device.networkType
            map["FreeDiskSize"] = Device.App.freeDiskSize.toString()
            map["FreeMemory"] = Device.App.freeMemorySize.toString()
            map["BuildId"] = Params.App.buildId
            map["CustomData"] = customData
            map["DeviceId"] = Device.deviceId
            map["UserId"] = Astrolabe.userId
            map["Aid"] = Astrolabe.accountId
            map["Channel"] = Astrolabe.channel
            map["Rom"] = Device.romName
            map["AppId"] = Params.App.appId
            map["Region"] = Astrolabe.region
            if (Params.App.globalUseDeviceName()) {
                map["DeviceName"] = Device.deviceName
            }
            map["SDKVersion"] = Astrolabe.sdkVersion
            map["UserDeviceId"] = Astrolabe.userDeviceId
            // 上传编译类型
            map["CompileType"] = Params.App.compileType
            map["Area"] = Params.App.area
            // 添加ondemand产物Id
            map["SymbolId"] = Params.App.symbolId
            // 添加对齐id
            map["LifecycleId"] = Params.App.lifecycleId
            // 添加最后生命周期的页面栈信息
            map["PageHistory"] = BaseUtils.currentActivityPathInfo
            // occur_timestamp 采用校正后的当前时间戳
            map["OccurTimestamp"] = CorrectSystemTime.getCorrectedSystemTime()
            // Process error details are fetched only for ANR crashes, and each of Title, Activity
            // and LongMsg is added only when it is non-empty.
            if (isAnr) {
                // 获取进程错误信息
                val info = getProcessErrorInfo(context)
                if (info != null) {
                    if (!TextUtils.isEmpty(info.shortMsg)) {
                        map["Title"] = info.shortMsg
                    }
                    if (!TextUtils.isEmpty(info.tag)) {
                        map["Activity"] = info.tag
                    }
                    if (!TextUtils.isEmpty(info.longMsg)) {
                        // NO_WRAP keeps the encoded text on one line, so a multi-line message fits
                        // in a single section value.
                        val b64LongMsg = Base64.encodeToString(
                            info.longMsg.toByteArray(),
                            Base64.NO_WRAP
                        )
                        map["LongMsg"] = b64LongMsg
                    }
                }
            }
        }catch (e:Exception){
            CrashTrackManager.instance.report("err_extra_data_append_params_get_failed",e)
            log.e(TAG, "append metaData params failed", e)
        }

        // If the loop fails partway, the sections already written stay in the file and the
        // remaining ones are dropped.
        try {
            // 将补充信息写入日志文件
            map.forEach { (key, value) ->
                TombstoneManager.appendSection(logPath, key, value)
            }
        } catch (e: Exception) {
            log.e(TAG, "write metaData failed", e)
            CrashTrackManager.instance.report("err_extra_data_append_write_file_filed",e)
        }
    }
}
