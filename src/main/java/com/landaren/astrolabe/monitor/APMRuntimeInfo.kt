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
     * Volatile because one thread writes these and other threads read them.
     */
    @Volatile
    var isServiceEnvDebug = false

    @Volatile
    var isLogcatOpen = false

    /**
     * The system property "astrolabe.service.base", e.g. "http://127.0.0.1:8080/", stands for
     * "https://" in the APM's server URLs: https://host/path is then reached at base + host/path
     * (runs and tests against local stand-in servers). Unset, the URLs are used as named.
     */
    private val serviceBase: String
        get() = System.getProperty("astrolabe.service.base") ?: ""

    fun serviceUrl(url: String): String =
        if (serviceBase.isEmpty()) url else url.replaceFirst("https://", serviceBase)

}
