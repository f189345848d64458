/*
 * Holds one account's identity, contact, token and login details as a mutable snapshot. update
 * merges token and user-info results into it, and setType then derives accountType from the login
 * method and from which of mobile, email and accountName are filled. Because of that, setType
 * gives the right type only after those fields are set. getShowName picks the display field by
 * that type, and toFormatString dumps every field plus whether PorteAccountManager currently
 * counts this account as logged in.
 */
package com.landaren.platform.account.sdk.bean

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.constant.AccountType
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.entity.TokenEntity
import com.landaren.platform.account.sdk.entity.UserInfoEntity
import com.landaren.platform.account.sdk.utils.Tools

data class Account(
    var aid: String? = "",
    var mid: String? = "",
    var accountName: String? = "",

    var areaCode: String? = "",
    var mobile: String? = "",
    var safeAreaCode: String? = "",
    var safeMobile: String? = "",
    var email: String? = "",
    var isEmailVerify: Boolean = false,

    var tokenStr: String? = "",
    var tokenType: Int = 0,
    var loginTicket: String? = "",
    var nickName: String? = "",
    var accountType: Int = AccountType.UN_KNOWN.type,
    var loginType: Int = LoginType.UN_KNOWN.type,
    var loginTime: Long = 0,

    var realName: String? = "",
    var identity: String? = "",

    var needRealPerson: Boolean = false
) {

    /**
     * Returns nickName for MYS and TAP, mobile for phone, email for email and accountName for
     * username, and an empty string for any other type, such as GUEST_ACCOUNT or UN_KNOWN.
     */
    fun getShowName(): String? {
        return if (accountType == AccountType.MYS_ACCOUNT.type || accountType == AccountType.TAP_ACCOUNT.type) {
            nickName
        } else if (accountType == AccountType.PHONE_ACCOUNT.type) {
            mobile
        } else if (accountType == AccountType.EMAIL_ACCOUNT.type) {
            email
        } else if (accountType == AccountType.USERNAME_ACCOUNT.type) {
            accountName
        } else {
            ""
        }
    }

    /**
     * Goes by loginType, not accountType, so it can differ from the type that getShowName uses.
     */
    fun isTapAccount() = loginType == LoginType.TAP_LOGIN.type

    // Also read as a property.
    val isTapAccount: Boolean
        /**
         * The JvmName gives this getter its own JVM name, because the default isTapAccount() would
         * clash with the function above.
         */
        @JvmName("tapAccount") get() = isTapAccount()

    /**
     * Each argument left null keeps the current value, so callers can apply only the parts they
     * have.
     */
    fun update(
        needRealPerson: Boolean? = null,
        loginTicket: String? = null,
        tokenEntity: TokenEntity? = null,
        userInfoEntity: UserInfoEntity? = null
    ) {
        needRealPerson?.let { this.needRealPerson = it }
        if (loginTicket != null) this.loginTicket = loginTicket
        tokenEntity?.let {
            this.tokenStr = it.tokenStr
            this.tokenType = it.tokenType
        }
        userInfoEntity?.let {
            this.aid = it.aid.toString()
            this.mid = it.mid
            this.accountName = it.accountName
            this.areaCode = it.areaCode
            this.mobile = it.mobile
            this.safeAreaCode = it.safeAreaCode
            this.safeMobile = it.safeMobile
            this.email = it.email
            // The entity reports verification as a number, and only 1 counts as verified.
            this.isEmailVerify = it.isEmailVerify == 1

            this.realName = it.realname
            this.identity = it.identityCode

            // loginTime is stamped only when user info arrives, not for a token or ticket alone.
            loginTime = System.currentTimeMillis()
        }
    }

    /**
     * 生成后重设登录方式跟账号类型
     */
    internal fun setType(loginType: Int?, loginName: String?) {
        // A null or UN_KNOWN loginType keeps the existing one, while accountType is recomputed on
        // every call from the current fields.
        if (loginType != null && loginType != LoginType.UN_KNOWN.type) this.loginType = loginType
        this.accountType = generateAccountType(this.loginType, loginName ?: "", mobile, email, accountName).type
    }

    fun toFormatString(): String {
        return """aid=$aid
mid=$mid
accountName=$accountName
areaCode=$areaCode
mobile=$mobile
safeAreaCode=$safeAreaCode
safeMobile=$safeMobile
email=$email
isEmailVerify=$isEmailVerify
tokenStr=$tokenStr
tokenType=$tokenType
loginTicket=$loginTicket
nickName=$nickName
accountType=$accountType
loginType=$loginType
loginTime=$loginTime
realName=$realName
identity=$identity
needRealPerson=$needRealPerson
isLogin=${isLogin()}"""
    }

    /**
     * Returns false whenever the manager reports no login. Otherwise a non-empty matching aid or a
     * non-empty matching mid is enough, so a different aid with an equal mid still returns true.
     */
    private fun isLogin(): Boolean {
        if (!PorteAccountManager.getLoginStatus()) return false
        val currentAccount = PorteAccountManager.getCurrentAccount()
        var result = !aid.isNullOrEmpty() && aid == currentAccount?.aid
        if (!mid.isNullOrEmpty() && mid == currentAccount?.mid) result = true
        return result
    }

    /**
     * Builds a new TokenEntity from the stored string and type on every read.
     */
    internal val token get() = TokenEntity(tokenStr, tokenType)

    companion object {
        /**
         * @param loginName 接口传入的loginName
         */
        fun generateAccountType(
            loginType: Int,
            loginName: String,
            mobile: String?,
            email: String?,
            accountName: String?
        ): AccountType {
            // Fixed login methods map straight to a type, while password and unrecognised logins
            // infer it from the contact fields.
            return when {
                loginType == LoginType.ONEKEY_LOGIN.type || loginType == LoginType.SMS_LOGIN.type -> AccountType.PHONE_ACCOUNT
                loginType == LoginType.TAP_LOGIN.type -> AccountType.TAP_ACCOUNT
                loginType == LoginType.MYS_AUTH.type -> AccountType.MYS_ACCOUNT
                loginType == LoginType.GUEST_LOGIN.type -> AccountType.GUEST_ACCOUNT

                loginType == LoginType.PWD_LOGIN.type -> {
                    when {
                        Tools.isPhone(loginName) && !mobile.isNullOrEmpty() -> AccountType.PHONE_ACCOUNT
                        loginName.contains("@") && !email.isNullOrEmpty() -> AccountType.EMAIL_ACCOUNT
                        !accountName.isNullOrEmpty() -> AccountType.USERNAME_ACCOUNT
                        else -> {
                            // Reached only with an empty accountName, yet it still ends in
                            // USERNAME_ACCOUNT when mobile and email are empty too.
                            if (!mobile.isNullOrEmpty()) {
                                AccountType.PHONE_ACCOUNT
                            } else if (!email.isNullOrEmpty()) {
                                AccountType.EMAIL_ACCOUNT
                            } else {
                                AccountType.USERNAME_ACCOUNT
                            }
                        }
                    }
                }
                else -> {
                    // Uses the same mobile, then email, then username order, but ignores
                    // loginName.
                    if (!mobile.isNullOrEmpty()) {
                        AccountType.PHONE_ACCOUNT
                    } else if (!email.isNullOrEmpty()) {
                        AccountType.EMAIL_ACCOUNT
                    } else {
                        AccountType.USERNAME_ACCOUNT
                    }
                }
            }
        }
    }
}
