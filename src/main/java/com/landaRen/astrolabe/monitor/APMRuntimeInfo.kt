package com.landaren.astrolabe.monitor

import android.provider.BaseColumns

/**
 * Runtime switches read from AstrolabeProvider by getAPMRuntimeInfo.
 */
object APMRuntimeInfo : BaseColumns {

    const val TAG = "APMRuntimeInfo"

    /**
     * Key names in the provider's JSON content.
     */
    const val IS_SERVICE_ENV_DEBUG = "isServiceEnvDebug"

    const val IS_LOGCAT_OPEN = "isLogcatOpen"

    /**
     * Optional: a base such as "http://127.0.0.1:8080/" that stands for "https://" in the APM's
     * server URLs, so https://host/path is reached at base + host/path (local stand-in servers).
     */
    const val SERVICE_BASE = "serviceBase"

    /**
     * Volatile because one thread writes these and other threads read them.
     */
    @Volatile
    var isServiceEnvDebug = false

    @Volatile
    var isLogcatOpen = false

    @Volatile
    var serviceBase = ""

    fun serviceUrl(url: String): String =
        if (serviceBase.isEmpty()) url else url.replaceFirst("https://", serviceBase)

}
