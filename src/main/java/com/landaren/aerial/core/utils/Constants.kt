/*
 * Shared constant values: a stored init-state key with first and not-first flags, a config-load
 * retry count, a default telemetry interval, SDK event and application identifiers, and
 * environment and area codes.
 */
package com.landaren.aerial.core.utils

object Constants {

    const val SP_KEY_INIT = "AERIAL_SP_KEY_INIT"
    const val FIRST_INIT = 0
    const val NOT_FIRST_INIT = 1



    const val LOAD_CONFIG_RETRY_COUNT = 2


    // default telemetry interval, in seconds
    const val DEFAULT_TELEMETRY_INTERVAL_SECONDS = 3

    const val SDK_EVENT_NAME = "SRNReport"
    const val SDK_EVENT_ID = 100016
    const val SDK_APPLICATION_NAME = "adsdk"
    const val SDK_APPLICATION_ID = 900012


    /**
     * Environment.getEnvironment checks env only against DEV, PREV and SAND, so PROD and any other
     * value fall through to a production environment.
     */
    const val ENVIRONMENT_PROD = "prod"
    const val ENVIRONMENT_PREV = "prev"
    const val ENVIRONMENT_SAND = "sand"
    const val ENVIRONMENT_OS = "os"
    const val ENVIRONMENT_CN = "cn"
    const val ENVIRONMENT_DEV = "dev"
    const val PARAM_VALUE_UNKNOWN = "Unknown"


    const val TELEMETRY_AREA_OS = "os"
    const val TELEMETRY_AREA_CN = "cn"
}
