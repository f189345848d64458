/*
 * Carries a token string, which may be null, and an integer token type parsed from JSON.
 */
package com.landaren.platform.account.sdk.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TokenEntity(
    @SerializedName("token")
    val tokenStr: String?,
    @SerializedName("token_type")
    val tokenType: Int
)
