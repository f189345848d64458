package com.landaren.combo.attribution

import com.landaren.aerial.core.api.AbstractParamProvider
import com.landaren.combo.framework.LaunchTrace

class AttributionModuleRealInitLaunchTraceProviderClosure : AbstractParamProvider() {
    override fun getKey(): String {
        return "launch_trace_id"
    }

    override fun getValue(): String? {
        // May return null when no launch trace id exists.
        return LaunchTrace.getLaunchTraceId()
    }
}
