/*
 * Handles the server reply to the request that exchanges for a cookie token. On success with a
 * non-empty token, it saves the token and its expiry through PorteTokenManager and passes the
 * token to the callback. Every other case reports a code and message to the callback instead. The
 * callback is nullable, so with no callback only the saving and the account clearing still happen.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteTokenManager
import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.entity.TokenExchangeEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.utils.PorteLogUtils

internal class LoginManagerGetCookieTokenBySTokenClosure(
    private val callback: IRefreshTokenCallback?
) : (CommonResponse<TokenExchangeEntity>) -> Unit {

    override fun invoke(response: CommonResponse<TokenExchangeEntity>) {
        if (response.isSuccess()) {
            val cookieToken = response.data?.tokenEntity?.tokenStr
            // When the data or its expireTime is missing, 172800 is used instead; the value is
            // read only when the token turns out non-empty.
            val expireTime = response.data?.expireTime ?: 172800L
            // This check also smart-casts cookieToken to a non-null String for the save call, so a
            // null token and "" both fall into the -20018 branch.
            if (!cookieToken.isNullOrEmpty()) {
                PorteTokenManager.saveCookieToken(cookieToken, expireTime)
                callback?.onSuccess(cookieToken)
            } else {
                // 返回成功但是 token 为空，这是异常情况，不合理
                PorteLogUtils.reportWarning("refresh cookie token V2 response data err!")
                callback?.onFailed(
                    -20018,
                    "网络异常，请检查网络环境后再试"
                )
            }
        } else if (response.isTokenInvalid()) {
            // This branch is reached only when isSuccess is false. It drops the logged-in account
            // before reporting the server's retCode, or -100 when that is null.
            PorteAccountManager.clearLoggedAccount()
            callback?.onFailed(
                response.retCode ?: -100,
                response.message ?: "登录态失效，请重新登录"
            )
        } else {
            // Any other failure passes the server code and message through, falling back to -20010
            // and the generic network text.
            callback?.onFailed(
                response.retCode ?: -20010,
                response.message ?: "网络异常，请检查网络环境后再试"
            )
        }
    }
}
