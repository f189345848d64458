/*
 * Holds upload settings from the config reply: whether reporting is on, report detail and device
 * blacklist as raw strings, and the report interval in seconds, each with a default.
 */
package com.landaren.aerial.core.network

import com.google.gson.annotations.SerializedName
import com.landaren.aerial.core.utils.Constants

data class UploadConfig(
    @SerializedName("enabled")
    val enabled: Boolean = true,
    @SerializedName("report_detail")
    val params: String = "",
    @SerializedName("device_blacklist")
    val blackList: String = "",
    @SerializedName("report_interval_seconds")
    val interval: Int = Constants.DEFAULT_TELEMETRY_INTERVAL_SECONDS
) {
    /**
     * Renders an indented JSON-like block for logs; the string fields appear without quotes.
     */
    override fun toString(): String {
        return "\n" +
                "            {\n" +
                "                \"enabled\": $enabled,\n" +
                "                \"report_detail\": $params,\n" +
                "                \"black_device_info\": $blackList,\n" +
                "                \"report_interval_second\": $interval\n" +
                "            }\n" +
                "        "
    }
}
