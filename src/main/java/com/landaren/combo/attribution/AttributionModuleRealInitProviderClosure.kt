/*
 * Parameter provider that gives the aerial SDK the device fingerprint under device_fp, or null
 * when no fingerprint proxy instance exists.
 */
package com.landaren.combo.attribution

import com.landaren.aerial.core.api.AbstractParamProvider
import com.landaren.combo.devicefingerprint.DeviceFPProxy

class AttributionModuleRealInitProviderClosure : AbstractParamProvider() {
    override val key: String get() {
        return "device_fp"
    }

    override val value: String? get() {
        return DeviceFPProxy.getInstance()?.obtain()
    }
}
