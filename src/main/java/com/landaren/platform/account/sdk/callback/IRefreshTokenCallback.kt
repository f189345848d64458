/*
 * Reports a token refresh: the token, or a failure code and message.
 */
package com.landaren.platform.account.sdk.callback

interface IRefreshTokenCallback {
    fun onSuccess(token: String?)
    fun onFailed(
        code: Int,
        msg: String?
    )
}
