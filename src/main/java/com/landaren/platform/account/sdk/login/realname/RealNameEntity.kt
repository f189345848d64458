/*
 * Gson model of the real-name response data; every field is nullable, so callers read each one
 * through safe calls before handing it to the account update.
 */
package com.landaren.platform.account.sdk.login.realname

import com.google.gson.annotations.SerializedName
import com.landaren.platform.account.sdk.entity.TokenEntity
import com.landaren.platform.account.sdk.entity.UserInfoEntity

data class RealNameEntity(
    @SerializedName("token")
    val tokenEntity: TokenEntity?,

    @SerializedName("user_info")
    val userInfoEntity: UserInfoEntity?,

    @SerializedName("login_ticket")
    val loginTicket: String?,

    @SerializedName("need_realperson")
    val needRealPerson: Boolean?
)
