/*
 * Pairs an OS version with a device model, read from JSON keys.
 */
package com.landaren.aerial.core.network

import com.google.gson.annotations.SerializedName

data class BlackListItem(
    @SerializedName("os_version")
    val osVersion: String,
    @SerializedName("device_model")
    val device: String
)
