/*
 * Gson-mapped response pairing a nullable token with a nullable url.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

data class CrossLoginTokenEntity(
    @SerializedName("token")
    val token: String?,
    @SerializedName("url")
    val url: String?
)
