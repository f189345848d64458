/*
 * Holds a deserialized login response covering token, user info, login ticket, reactivation and
 * real-name prompts. toAccount flattens the token, user and ticket parts into one Account.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName
import com.landaren.platform.account.sdk.bean.Account

data class LoginEntity(

    @SerializedName("token")
    var tokenEntity: TokenEntity?,

    @SerializedName("user_info")
    val userInfoEntity: UserInfoEntity?,

    @SerializedName("login_ticket")
    var loginTicket: String?,

    @SerializedName("reactivate_info")
    val reactivateInfoEntity: ReactivateInfoEntity?,

    @SerializedName("realname_info")
    val realNameInfoEntity: RealNameInfoEntity?,

    @SerializedName("need_realperson")
    val needRealPerson: Boolean?

) {

    /**
     * Absent sections yield nulls rather than errors. aid becomes its string form, and a null aid
     * stays null. isEmailVerify is true only for exactly 1, so 0 or a missing flag both give
     * false. tokenType falls back to 0 and needRealPerson to false. The reactivation and real-name
     * sections are not carried into the Account.
     */
    fun toAccount(): Account {
        return Account(
            aid = userInfoEntity?.aid?.toString(),
            mid = userInfoEntity?.mid,
            accountName = userInfoEntity?.accountName,
            areaCode = userInfoEntity?.areaCode,
            mobile = userInfoEntity?.mobile,
            safeAreaCode = userInfoEntity?.safeAreaCode,
            safeMobile = userInfoEntity?.safeMobile,
            email = userInfoEntity?.email,
            isEmailVerify = (userInfoEntity?.isEmailVerify ?: 0) == 1,

            tokenStr = tokenEntity?.tokenStr,
            tokenType = tokenEntity?.tokenType ?: 0,
            loginTicket = loginTicket,

            realName = userInfoEntity?.realname,
            identity = userInfoEntity?.identityCode,
            needRealPerson = needRealPerson ?: false,
        )
    }

}
