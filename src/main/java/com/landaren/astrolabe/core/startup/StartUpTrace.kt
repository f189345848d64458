/*
 * Builds and sends the startup trace that reports the SDK's initialization. buildNewParams
 * assembles the report id, local and corrected timestamps, device info, app info and an APMInfo
 * block holding the SDK version plus the merged per-plugin trace maps; traceStartUpAPM wraps those
 * params with buildRootRequestParams and posts them as a one-element JSON array to the service
 * URL, logging success or failure through its callback.
 */
package com.landaren.astrolabe.core.startup

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.event.AppInfo
import com.landaren.astrolabe.core.event.BaseCallback
import com.landaren.astrolabe.core.event.DeviceInfo
import com.landaren.astrolabe.core.event.NewStartUpServiceInfo
import com.landaren.astrolabe.core.event.buildRootRequestParams
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.network.ICallback
import com.landaren.astrolabe.network.RequestManager
import com.landaren.astrolabe.utils.Device
import com.landaren.astrolabe.utils.getLocalTimestamp
import org.json.JSONArray

class StartUpTrace {

    companion object {
        private const val TAG = "StartUpTrace"

        /**构建上报数据*/
        fun buildNewParams(msgId: String): Map<String, Any> {
            val params = mutableMapOf<String, Any>()
            params["ReportId"] = msgId
            params["LocalTimestamp"] = getLocalTimestamp()
            // Uses the server-corrected clock, which equals the local timestamp until
            // CorrectSystemTime has stored a correction.
            params["OccurTimestamp"] = CorrectSystemTime.getCorrectedSystemTime()

            //DeviceInfo
            val deviceInfo = DeviceInfo()
            params["DeviceInfo"] = deviceInfo.getDeviceInfo(false)

            //AppInfo
            val appInfo = AppInfo()
            params["AppInfo"] = appInfo.getAppInfo()


            //APMInfo
            val pluginsInfo = mutableMapOf<String, Any>()
            Astrolabe.getAPM()?.getAllPlugins()?.forEach {
                // Plugins whose accConfig is null contribute an empty map; entries are keyed by
                // ID, so a later plugin with the same ID overwrites an earlier one.
                pluginsInfo.putAll(it.getStartUpTraceInfo())
            }
            val apmInfo = mutableMapOf<String, Any>()
            apmInfo["SDKVersion"] = Astrolabe.sdkVersion
            // PluginsInfo is omitted entirely when no plugin contributed, for example when getAPM
            // returns null.
            if (pluginsInfo.isNotEmpty()) {
                apmInfo["PluginsInfo"] = pluginsInfo
            }
            params["APMInfo"] = apmInfo

            return params
        }

        /**上报APM初始化信息*/
        fun traceStartUpAPM(){
            // runCatching discards any exception from building or sending, so a startup trace
            // failure never reaches the caller.
            runCatching {
                val baseCallback = BaseCallback(
                    successCallback = { msg ->
                        log.i(TAG, "new startUp success: $msg")
                    },
                    failCallback = { msg: String, e: Exception? ->
                        log.e(TAG, "new startUp failed: $msg, $e")
                    }
                )
                val serviceInfo = NewStartUpServiceInfo()
                val msgId = Device.App.reportId
                val params = buildNewParams(msgId)
                val realParams = buildRootRequestParams(serviceInfo, params, msgId)
                RequestManager.instance.buildInternalCall(
                    serviceInfo.getUrl(), JSONArray().put(realParams), baseCallback as ICallback
                )
            }
        }
    }

}
