/*
 * Pushes each new device fingerprint into the H5 log instance named porte_login.
 */
package com.landaren.platform.account.sdk.risk

import com.landaren.platform.h5log.sdk.H5LogFactory
import com.landaren.platform.sdk.devicefp.IFingerprintChangedListener

/**
 *
 * 获取到设备指纹后的回调
 */
internal class RiskManagerSetupClosure2 : IFingerprintChangedListener {
    override fun onDeviceFingerprintChange(deviceFingerprint: String) {
        H5LogFactory.getInstance("porte_login")
            .setDeviceFp(deviceFingerprint)
    }

}
