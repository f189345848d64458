/*
 * Gson-mapped feature switch with a per-version blocklist.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

data class EnableConfig(
        @SerializedName("enabled")
        val enable : Boolean,
        @SerializedName("disabled_versions")
        val disabledVersions: List<String>?
) {
    /**
     * True only if enabled and the list exists without appVersion, e.g. ["1.0"]: "2.0" true, "1.0"
     * false.
     */
    fun isEnable(appVersion : String) : Boolean {
        return enable && disabledVersions != null && !disabledVersions.contains(appVersion)
    }
}
