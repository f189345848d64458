/*
 * Entry point for gray feature checks. init builds client data, a scheduler and a logic processor.
 * isGray asks the processor about a feature key, falls back to false on any throwable, and reports
 * each outcome with device and user fields. If isGray is called before init, or after init failed
 * partway, it reads an unset property, catches that and returns false.
 */
package com.torvinor.framework.drm

import com.torvinor.framework.drm.impl.ClientData
import com.torvinor.framework.drm.impl.LogicProcessor
import com.torvinor.framework.drm.impl.UpdateScheduler
import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.trace.KibanaDataReport

object DrmManager {

    lateinit var config: Map<String, Any>
    lateinit var clientData: ClientData
    lateinit var updateScheduler: UpdateScheduler
    lateinit var logicProcessor: LogicProcessor

    fun init(getUidCallback: () -> String) {
        ComboLog.i("DrmManager: init")
        try {
            config = mutableMapOf<String, Any>()
            // The uid callback goes into ClientData, and addReport later reads it back as "uid".
            clientData = ClientData(getUidCallback)
            updateScheduler = UpdateScheduler()
            logicProcessor = LogicProcessor()
        } catch (ex: Throwable) {
            ComboLog.e("DrmManager: init ex", ex)
        }
    }

    fun isGray(key: String): Boolean {
        val isGray = try {
            logicProcessor.isGray(key)
        } catch (ex: Throwable) {
            ComboLog.e("DrmManager: $key: isGray ex", ex)
            false
        }
        ComboLog.i("DrmManager: $key: isGray = $isGray")

        addReport(key, isGray)

        return isGray
    }

    private fun addReport(featureId: String, isGray: Boolean) {
        // Report failures are only logged, so they never change what isGray returns.
        try {
            val params = HashMap<String, Any?>().apply {
                put("feature_id", featureId)
                // is_gray is sent as the string "true" or "false".
                put("is_gray", isGray.toString())
                put("device_fp", clientData.get("deviceFp"))
                put("open_id", clientData.get("uid"))
                put("manufacturer", clientData.get("manufacturer"))
                put("sdk_version", clientData.get("sdkVersion"))
            }
            KibanaDataReport.getInstance().report(params)
        } catch (ex: Throwable) {
            ComboLog.e("DrmManager: $featureId: addReport ex", ex)
        }
    }
}
