/*
 * Handles an exception thrown by the game-token login request. It logs the stack trace locally
 * under "loginByGameToken" and fails the callback with a client network code derived from the
 * throwable.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.network.CommonResponse

internal class LoginManagerLoginByGameTokenClosure2(
    private val callback: ILoginCallback?
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        LoginManager.localNetworkErrorReport(
            "loginByGameToken",
            it.stackTraceToString()
        )
        callback?.onFailed(
            CommonResponse.clientNetErrCode(it),
            "网络异常，请检查网络环境后再试"
        )
    }
}
