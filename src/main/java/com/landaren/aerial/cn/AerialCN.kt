/*
 * Extends the caller's config with the OAID, time zone and carrier providers before the shared
 * one-time init. The report and update calls forward unchanged.
 */
package com.landaren.aerial.cn

import com.landaren.aerial.cn.provider.CnCarrierParamProvider
import com.landaren.aerial.cn.provider.CnOaidParamProvider
import com.landaren.aerial.cn.provider.CnTimezoneParamProvider
import com.landaren.aerial.core.AbstractAerial
import com.landaren.aerial.core.AerialConfig

object AerialCN : AbstractAerial() {
    override fun init(config: AerialConfig) {
        // The copying builder keeps the given config's provider list by reference, so these adds
        // also land in that config.
        doInit(
            with(AerialConfig.Builder(config)) {
                addExtraParamProvider(CnOaidParamProvider())
                addExtraParamProvider(CnTimezoneParamProvider())
                addExtraParamProvider(CnCarrierParamProvider())
                build()
            }
        )
    }

    override fun reportAttribution(json: String) = doReportAttribution(json)

    override fun reportAttribution(map: Map<String, String>) = doReportAttribution(map)

    override fun updateProviderValue(key: String, value: String) = doUpdateProviderValue(key, value)
}
