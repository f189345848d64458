/*
 * Gson-mapped response holding a nullable cookie token and nullable numeric uid.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

data class GetCookieTokenEntity(
    @SerializedName("cookie_token")
    val cookieToken: String?,

    @SerializedName("uid")
    val uid: Int?
)
