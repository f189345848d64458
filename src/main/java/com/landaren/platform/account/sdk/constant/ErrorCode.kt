package com.landaren.platform.account.sdk.constant

/**
 * Checks on the codes that Porte hands to its callbacks.
 */
object ErrorCode {

    private const val TOKEN_INVALID = -100
    private const val CHECK_BAN = -3260

    // The client builds its own network failure codes from -20015 to -20018.
    private const val NET_UNKNOWN_HOST = -20015
    private const val NET_EXCEPTION = -20018

    fun isTokenInvalid(code: Int): Boolean {
        return code == TOKEN_INVALID || code == CHECK_BAN
    }

    fun isNetWorkError(code: Int): Boolean {
        return code in NET_EXCEPTION..NET_UNKNOWN_HOST
    }
}
