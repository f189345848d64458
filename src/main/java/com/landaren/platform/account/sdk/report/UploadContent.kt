/*
 * Gson model for one upload entry's sections; @SerializedName sets the lowercase JSON keys, and
 * ReportWorker rewrites deviceInfo identifiers before sending.
 */
package com.landaren.platform.account.sdk.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadContent {
    @Expose
    @SerializedName("deviceinfo")
    var deviceInfo: DeviceInfo? = null

    @Expose
    @SerializedName("loginfo")
    var logInfo: LogInfo? = null

    @Expose
    @SerializedName("userinfo")
    var userInfo: UserInfo? = null

    @Expose
    @SerializedName("versioninfo")
    var versionInfo: VersionInfo? = null
}
