package com.landaren.aerial.os

import com.landaren.aerial.core.AbstractAerial
import com.landaren.aerial.core.AerialConfig

/**
 * Overseas entry point, the twin of AerialCN: the caller's config as it is (no OAID or CN carrier
 * providers); the area "os" set on it picks the overseas hosts.
 */
object AerialOS : AbstractAerial() {
    override fun init(config: AerialConfig) = doInit(config)

    override fun reportAttribution(json: String) = doReportAttribution(json)

    override fun reportAttribution(map: Map<String, String>) = doReportAttribution(map)

    override fun updateProviderValue(key: String, value: String) = doUpdateProviderValue(key, value)
}
