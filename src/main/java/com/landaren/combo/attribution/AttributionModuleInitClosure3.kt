/*
 * Config-ready callback that sets the attribution switch: 1, plus starting aerial if the game is
 * already initialized, or -1, plus disabling any existing aerial instance.
 */
package com.landaren.combo.attribution

import android.app.Application
import com.landaren.combo.attribution.util.AerialProxy
import com.landaren.combo.config.ComboProdConfig

class AttributionModuleInitClosure3(private val context: Application) : ComboProdConfig.IConfigReadyCallback{
    override fun whenReady(config: Map<String, Any>) {
        // Only a Boolean true enables; the string "true" or a missing key disables.
        val enableAttribution: Boolean = config["enable_attribution"] == true
        if (enableAttribution) {
            AttributionModule.enable.set(1)
            if (AttributionModule.isGameInit.get()) {
                AttributionModule.initAerial(context)
            }
        } else {
            AttributionModule.enable.set(-1)
            AerialProxy.aerial?.disable()
        }
    }

    override fun whenFail(config: Map<String, Any>) {
    }
}
