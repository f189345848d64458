package com.landaren.astrolabe.core.acc

import com.landaren.astrolabe.monitor.monitor.Monitor

/**
 * Sends the remote config and time correction events to Monitor, tagged with plugin_name.
 */
object AccTrackManager {

    fun report(reportTAG: String, throwable: Throwable? = null, errorMsg: String? = null, params: Map<String, String>? = null) {
        val map = mutableMapOf("plugin_name" to "ACC")
        if (params != null) {
            map.putAll(params)
        }
        Monitor.getInstance().monitor(reportTAG, throwable, errorMsg, map)
    }
}
