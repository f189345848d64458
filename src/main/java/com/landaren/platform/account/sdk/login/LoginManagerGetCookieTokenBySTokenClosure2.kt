/*
 * Handles a thrown error from the cookie-token exchange. It sends the stack trace to LoginManager
 * under the "getCookieTokenBySToken" label, then fails the callback with a code that
 * CommonResponse.clientNetErrCode derives from the throwable.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.network.CommonResponse

internal class LoginManagerGetCookieTokenBySTokenClosure2(
    private val callback: IRefreshTokenCallback?
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        LoginManager.localNetworkErrorReport("getCookieTokenBySToken", throwable.stackTraceToString())
        callback?.onFailed(
            CommonResponse.clientNetErrCode(throwable),
            "网络异常，请检查网络环境后再试"
        )
    }
}
