/*
 * Gson-mapped result of a login verification step: user info, a real-name prompt and a real-person
 * flag, with no token or ticket.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName

data class LoginVerifyEntity(

    @SerializedName("user_info")
    val userInfoEntity: UserInfoEntity?,

    @SerializedName("realname_info")
    val realNameInfoEntity: RealNameInfoEntity?,

    @SerializedName("need_realperson")
    val needRealPerson: Boolean?

)
