/*
 * Parses a token-exchange response that pairs a token with the user's profile and a lifetime in
 * seconds, and flattens it into an Account through toAccount.
 */
package com.landaren.platform.account.sdk.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.landaren.platform.account.sdk.bean.Account

@Keep
internal data class TokenExchangeEntity(
    @SerializedName("token")
    val tokenEntity: TokenEntity?,
    @SerializedName("user_info")
    val userInfoEntity: UserInfoEntity?,
    // 多少秒后过期
    @SerializedName("expire_in_seconds")
    val expireTime: Long?,
) {
    /**
     * A missing user_info or token leaves the matching Account fields null instead of failing.
     */
    fun toAccount(): Account {
        // aid is turned into text, isEmailVerify is true only for 1 (null or any other value gives
        // false), and tokenType falls back to 0.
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
            identity = userInfoEntity?.identityCode
        )
    }
}
