/*
 * Fingerprint listener that pushes each new device fingerprint into the aerial SDK's device_fp
 * value, and does nothing when there is no aerial instance.
 */
package com.landaren.combo.attribution

import com.landaren.combo.attribution.util.AerialProxy
import com.landaren.platform.sdk.devicefp.IFingerprintChangedListener

class AttributionModuleRealInitClosure: IFingerprintChangedListener {
    override fun onDeviceFingerprintChange(deviceFingerprint: String) {
        AerialProxy.aerial?.updateProviderValue("device_fp", deviceFingerprint)
    }
}
