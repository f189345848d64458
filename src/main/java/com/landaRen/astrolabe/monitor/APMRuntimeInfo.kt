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

}
