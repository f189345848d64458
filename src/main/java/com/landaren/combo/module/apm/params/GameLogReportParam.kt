/*
 * Game-log report parameters that Gson maps from snake_case keys. dataJson holds the custom data
 * as a JSON string, and priority defaults to -1.
 */
package com.landaren.combo.module.apm.params

import com.google.gson.annotations.SerializedName

data class GameLogReportParam(
    var title: String? = null,
    @SerializedName("log_type")
    var logType: String? = null,
    @SerializedName("stack_trace")
    var stackTrace: String? = null,
    var priority: Int = -1,
    @SerializedName("gamelog_custom_data")
    var dataJson: String? = null
)
