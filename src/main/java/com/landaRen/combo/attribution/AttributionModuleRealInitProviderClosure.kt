package com.landaren.combo.attribution

import com.landaren.aerial.core.api.AbstractParamProvider
import com.landaren.combo.devicefingerprint.DeviceFPProxy

class AttributionModuleRealInitProviderClosure : AbstractParamProvider() {
    override fun getKey(): String {
        return "device_fp"
    }

    override fun getValue(): String? {
        // Null when the proxy instance or fingerprint is unavailable.
        return DeviceFPProxy.getInstance()?.obtain()
    }
}
