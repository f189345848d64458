/*
 * Describes where an event is uploaded and under which application and event identifiers. The
 * companion holds the shared id and name constants and picks the upload host for the current
 * environment.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.monitor.APMRuntimeInfo

interface IServiceInfo {

    companion object {
        const val SDK_APPLICATION_ID: Int = 900001
        const val SDK_APPLICATION_NAME: String = "mihoyosdk"

        const val APM_APPLICATION_ID: Int = 900007
        const val APM_APPLICATION_NAME: String = "apm"

        const val CRASH_EVENT_ID: Int = 100003
        const val CRASH_EVENT_NAME: String = "CrashLog"

        const val NEW_STARTUP_EVENT_ID: Int = 100013
        const val NEW_STARTUP_EVENT_NAME: String = "APMStart"

        const val APM_EVENT_ID: Int = 100011
        const val APM_EVENT_NAME: String = "APMReport"

        const val STARTUP_EVENT_ID: Int = 100010
        const val STARTUP_EVENT_NAME: String = "StartUpReport"

        // apm upload hosts per service env
        private const val HOST_DEV = "https://devlog-upload.apm.example/"
        private const val HOST_PROD = "https://apm-log-upload.apm.example/"
        private const val HOST_OS_PROD = "https://apm-log-upload-os.apm.example/"

        /**
         * The debug service flag wins over area. Otherwise, area "cn" selects PROD and any other
         * area selects OS_PROD.
         */
        private fun selectEnv(): ServiceEnv = when {
            APMRuntimeInfo.isServiceEnvDebug -> ServiceEnv.DEV
            Params.App.area == "cn" -> ServiceEnv.PROD
            else -> ServiceEnv.OS_PROD
        }

        /**
         * The chosen host is passed through APMRuntimeInfo.serviceUrl, and implementations append
         * their own path to the result.
         */
        fun switchEnv(): String {
            return APMRuntimeInfo.serviceUrl(when (selectEnv()) {
                ServiceEnv.DEV -> HOST_DEV
                ServiceEnv.PROD -> HOST_PROD
                ServiceEnv.OS_PROD -> HOST_OS_PROD
            })
        }
    }

    fun getUrl(): String

    fun getApplicationId(): Int

    fun getApplicationName(): String

    fun getEventId(): Int

    fun getEventName(): String
}
