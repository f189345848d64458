/*
 * Forwards each device-fingerprint module event to the H5 log under the devicefp category, with
 * result as code and msg kept.
 */
package com.landaren.platform.account.sdk.risk

import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.sdk.devicefp.IDeviceFingerLogger

/**
 *
 * 指纹模块的上报
 */
class RiskManagerSetupClosure : IDeviceFingerLogger {
    override fun log(event: String, result: String, msg: String) {
        PorteH5logUtils.report(
            "devicefp",
            event,
            hashMapOf("code" to result, "msg" to msg)
        )
    }

}
