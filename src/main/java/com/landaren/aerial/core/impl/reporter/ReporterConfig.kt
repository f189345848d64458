package com.landaren.aerial.core.impl.reporter

import com.landaren.aerial.core.utils.Constants
import org.json.JSONObject

/**
 * What the telemetry upload service is told (Telemetry.setConfig): the report interval, the area
 * and the launch trace id, as one JSON object.
 */
internal class ReporterConfig private constructor(
    val intervalSeconds: Int,
    val area: String,
    val launchTraceId: String
) {
    fun toTelemetryConfigString(): String = JSONObject()
        .put("interval_seconds", intervalSeconds)
        .put("area", area)
        .put("launch_trace_id", launchTraceId)
        .toString()

    class Builder {
        private var intervalSeconds = Constants.DEFAULT_TELEMETRY_INTERVAL_SECONDS
        private var area = "cn"
        private var launchTraceId = ""

        fun intervalSeconds(interval: Int) = apply { intervalSeconds = interval }

        fun area(area: String) = apply { this.area = area }

        fun launchTraceId(id: String) = apply { launchTraceId = id }

        fun build() = ReporterConfig(intervalSeconds, area, launchTraceId)
    }
}
