/*
 * Picks the IAerial implementation for the current region: AerialOS when the current ConfigCenter
 * config is oversea, otherwise AerialCN. This applies unless m__m redirects the getter.
 */
package com.landaren.combo.attribution.util

import com.landaren.aerial.cn.AerialCN
import com.landaren.aerial.core.IAerial
import com.landaren.aerial.os.AerialOS
import com.landaren.combo.config.ConfigCenter
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object AerialProxy {

    @JvmField
    var m__m: RuntimeDirector? = null

    val aerial: IAerial? get() {
        val m = m__m;
        if (m != null && m.isRedirect(0)) {
            return m.invocationDispatch(0, this, *ArrayHelper.EMPTY) as IAerial?
        }
        return if (ConfigCenter.currentConfig().isOversea()) {
            // If the chosen object's class is absent at runtime, the NoClassDefFoundError is
            // caught and null is returned, so callers must handle a null aerial.
            try {
                AerialOS
            } catch (e: NoClassDefFoundError) {
                null
            }
        } else {
            try {
                AerialCN
            } catch (e: NoClassDefFoundError) {
                null
            }
        }
    }
}
