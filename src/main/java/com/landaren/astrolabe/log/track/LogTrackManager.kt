/*
 * Sends log-plugin tracking events to Monitor with a parameter map that starts with plugin_name
 * set to LogPlugin. debugReport forwards the same arguments only while
 * APMRuntimeInfo.isServiceEnvDebug is true.
 */
package com.landaren.astrolabe.log.track

import com.landaren.astrolabe.monitor.APMRuntimeInfo
import com.landaren.astrolabe.monitor.monitor.Monitor

object LogTrackManager {

    fun report(reportTAG: String, throwable: Throwable? = null, errorMsg: String? = null, params: Map<String, String>? = null) {
        val map = mutableMapOf<String, String>("plugin_name" to "LogPlugin")
        if (params != null) {
            // putAll runs after the default entry is added, so a caller key named plugin_name
            // replaces LogPlugin.
            map.putAll(params)
        }
        Monitor.getInstance().monitor(reportTAG, throwable, errorMsg, map)
    }

    fun debugReport(reportTAG: String, throwable: Throwable? = null, errorMsg: String? = null, params: Map<String, String>? = null) {
        if (APMRuntimeInfo.isServiceEnvDebug) {
            report(reportTAG, throwable, errorMsg, params)
        }
    }

}
