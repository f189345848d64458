package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The event part of a stored event: its id, name and body as the game reported them, with the
 * log time in seconds.
 */
class LogInfo {
    @Expose
    @SerializedName("region")
    var region: String = ""

    @Expose
    @SerializedName("action_id")
    var actionId: Int = 0

    @Expose
    @SerializedName("action_name")
    var actionName: String = ""

    @Expose
    @SerializedName("c_body")
    var cBody: String = ""

    @Expose
    @SerializedName("log_time")
    var logTime: String = ""

    @Expose
    @SerializedName("platform_type")
    var platformType: String = ""
}
