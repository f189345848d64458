/*
 * Implements the device-fingerprint logger by writing each event to ComboLog and reporting it to
 * Kibana as a four-field map tagged with module devicefp.
 */
package com.landaren.combo.account

import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.platform.sdk.devicefp.IDeviceFingerLogger

class DeviceFPLogger : IDeviceFingerLogger {
    override fun log(event: String, result: String, msg: String) {
        try {
            // 设备指纹日志上报Kibana
            ComboLog.i("$event: $result $msg")
            val params = hashMapOf(
                "module" to "devicefp",
                "function" to event,
                "code" to result,
                "msg" to msg
            )
            KibanaDataReport.getInstance().report(params)
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }
}
