/*
 * Models a Gson-parsed reply that carries a token, user info, real-name info and a real-person
 * flag, and turns it into an Account; toAccount reads only the token, the user info and the flag.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName
import com.landaren.platform.account.sdk.bean.Account

data class GetTokenByOldTokenEntity(
    @SerializedName("token")
    val tokenEntity: TokenEntity?,
    @SerializedName("user_info")
    val userInfoEntity: UserInfoEntity?,
    @SerializedName("realname_info")
    val realNameInfoEntity: RealNameInfoEntity?,
    @SerializedName("need_realperson")
    val needRealPerson: Boolean?
) {
    /**
     * The aid is turned into a string, so a numeric aid of 42 becomes "42". Email verification is
     * true only when the entity's value is exactly 1, so 0, 2 and null all give false.
     */
    fun toAccount(): Account {
        // Missing user or token info never fails; absent fields map to null, tokenType to 0, and
        // the flags to false.
        return Account(
            aid = userInfoEntity?.aid?.toString(),
            mid = userInfoEntity?.mid,
            accountName = userInfoEntity?.accountName,
            areaCode = userInfoEntity?.areaCode,
            mobile = userInfoEntity?.mobile,
            safeAreaCode = userInfoEntity?.safeAreaCode,
            safeMobile = userInfoEntity?.safeMobile,
            email = userInfoEntity?.email,
            isEmailVerify = userInfoEntity?.isEmailVerify == 1,
            tokenStr = tokenEntity?.tokenStr,
            tokenType = tokenEntity?.tokenType ?: 0,
            realName = userInfoEntity?.realname,
            identity = userInfoEntity?.identityCode,
            needRealPerson = needRealPerson ?: false
        )
    }
}
