/*
 * Handles a thrown error from the ltoken exchange. It reports the stack trace under
 * "getLTokenBySToken" through LoginManager, then fails the callback with a code that
 * CommonResponse.clientNetErrCode derives from the throwable.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.network.CommonResponse

internal class LoginManagerGetLTokenBySTokenClosure2(
    private val callback: IRefreshTokenCallback?
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        LoginManager.localNetworkErrorReport("getLTokenBySToken", throwable.stackTraceToString())
        callback?.onFailed(
            CommonResponse.clientNetErrCode(throwable),
            "网络异常，请检查网络环境后再试"
        )
    }
}
