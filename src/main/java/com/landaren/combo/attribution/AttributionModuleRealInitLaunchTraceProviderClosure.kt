/*
 * Parameter provider that gives the aerial SDK the current launch trace id under the key
 * launch_trace_id.
 */
package com.landaren.combo.attribution

import com.landaren.aerial.core.api.AbstractParamProvider
import com.landaren.combo.framework.LaunchTrace

class AttributionModuleRealInitLaunchTraceProviderClosure : AbstractParamProvider() {
    override val key: String get() {
        return "launch_trace_id"
    }

    override val value: String? get() {
        return LaunchTrace.getLaunchTraceId()
    }
}
