/*
 * Routes attribution SDK tracker events to the platform tracker: the three init-stage events go to
 * the init call, the three report-stage events go to the report call, and all others are dropped.
 */
package com.landaren.combo.attribution

import com.torvinor.module.platform.trace.MDKTracker
import com.landaren.aerial.core.bean.MDKTrackerEvent

object AttributionModuleInitClosure2 : (MDKTrackerEvent, Map<String, String>?) -> Unit {
    override fun invoke(event: MDKTrackerEvent, msg: Map<String, String>?) {
        // A null map, a missing key or a non-numeric value gives 0, while "5" gives 5.
        val type = msg?.get("type")?.toIntOrNull()?:0
        // The type is kept out of the detail, and a null map later becomes an empty HashMap.
        val eventDetail = msg?.filterKeys { it != "type" }
        when (event) {
            MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_START,
            MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_SUCCESS,
            MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_FAILED -> {
                MDKTracker.trackAttributionInit(type, event.stage, eventDetail?.let { HashMap<String, Any?>(it) } ?: HashMap())
            }
            MDKTrackerEvent.STAGE_ATTRIBUTION_REPORT_START,
            MDKTrackerEvent.STAGE_ATTRIBUTION_REPORT_SUCCESS,
            MDKTrackerEvent.STAGE_ATTRIBUTION_REPORT_FAILED -> {
                MDKTracker.trackAttributionReport(type, event.stage, eventDetail?.let { HashMap<String, Any?>(it) } ?: HashMap())
            }
            else -> {}
        }
    }
}
