/*
 * Holds one A/B test entry read by Gson; the JSON key config_id fills configId.
 */
package com.torvinor.module.passport.platform

import com.google.gson.annotations.SerializedName

data class ABTestEntry(
    val code: Int,
    val type: Int,
    @SerializedName("config_id")
    val configId: String?,
    val periodId: String?,
    val version: String?,
    val configs: Any?,
)
