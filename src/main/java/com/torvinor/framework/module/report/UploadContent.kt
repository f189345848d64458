/*
 * Gson model of one event's upload payload. The device, log, user and version sections are
 * nullable, and eventTimeMs defaults to the creation time in milliseconds.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.combo.framework.LaunchTrace

class UploadContent {

    @Expose
    @SerializedName("eventTimeMs")
    var eventTimeMs: String = System.currentTimeMillis().toString()

    @Expose
    @SerializedName("device_info")
    var deviceInfo: DeviceInfo? = null

    @Expose
    @SerializedName("log_info")
    var logInfo: LogInfo? = null

    @Expose
    @SerializedName("user_info")
    var userInfo: UserInfo? = null

    @Expose
    @SerializedName("version_info")
    var versionInfo: VersionInfo? = null

    @SerializedName("launchTraceId")
    var launchTraceId: String = LaunchTrace.getLaunchTraceId()
}
