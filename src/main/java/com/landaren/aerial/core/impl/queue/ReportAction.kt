/*
 * Pairs one event's parameter map with its timestamp ts.
 */
package com.landaren.aerial.core.impl.queue

internal data class ReportAction(
    val params: Map<String, String>,
    val ts: Long
)
