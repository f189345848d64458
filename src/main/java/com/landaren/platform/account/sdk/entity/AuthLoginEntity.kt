/*
 * Gson-mapped app details: id, display name and icon, each nullable when absent from JSON.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

data class AuthLoginEntity(
    @SerializedName("app_id")
    val appId: String?,
    @SerializedName("app_display_name")
    val appDisplayName: String?,
    @SerializedName("app_icon")
    val appIcon: String?
)
