package com.landaren.platform.sdk.devicefp

/**
 * Implemented by the host app and set on EventReport.
 */
interface IDeviceFingerLogger {
    /**
     * Log.
     *
     * @param event
     * @param result
     * @param msg
     */
    fun log(event: String, result: String, msg: String)
}
