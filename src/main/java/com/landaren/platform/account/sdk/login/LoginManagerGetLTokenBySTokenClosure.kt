/*
 * Handles the server reply to the request that exchanges for an ltoken. A success with a non-empty
 * ltoken is saved with its expiry through PorteTokenManager and passed to the callback. A
 * token-invalid reply first clears the logged-in account and then fails. Any other reply fails
 * with the server code and message. It follows the same branch order as the cookie-token handler;
 * only the save call, the log text and the fallback expiry differ.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteTokenManager
import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.entity.TokenExchangeEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.utils.PorteLogUtils

internal class LoginManagerGetLTokenBySTokenClosure(
    private val callback: IRefreshTokenCallback?
) : (CommonResponse<TokenExchangeEntity>) -> Unit {

    override fun invoke(response: CommonResponse<TokenExchangeEntity>) {
        if (response.isSuccess()) {
            val ltoken = response.data?.tokenEntity?.tokenStr
            // When the data carries no expiry, 31536000 is stored instead, so this fallback
            // matters only on the save path.
            val expireTime = response.data?.expireTime ?: 31536000L
            // Both a null and an empty ltoken fail with -20018; the non-null smart cast is what
            // lets saveLToken take it.
            if (!ltoken.isNullOrEmpty()) {
                PorteTokenManager.saveLToken(ltoken, expireTime)
                callback?.onSuccess(ltoken)
            } else {
                // 返回成功但是 ltoken 为空，这是异常情况，不合理
                PorteLogUtils.reportWarning("refresh ltoken V2 response data err!")
                callback?.onFailed(
                    -20018,
                    "网络异常，请检查网络环境后再试"
                )
            }
        } else if (response.isTokenInvalid()) {
            // Clearing happens before onFailed, so the account is dropped even when the callback
            // is null.
            PorteAccountManager.clearLoggedAccount()
            callback?.onFailed(
                response.retCode ?: -100,
                response.message ?: "登录态失效，请重新登录"
            )
        } else {
            callback?.onFailed(
                response.retCode ?: -20010,
                response.message ?: "网络异常，请检查网络环境后再试"
            )
        }
    }
}
