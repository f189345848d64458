/*
 * Handles a thrown token-exchange error. It reports the stack trace under "exchangeToken", then
 * calls onFailed, if a callback exists, with a code mapped from the throwable and a fixed message.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.IExchangeTokenCallback
import com.landaren.platform.account.sdk.network.CommonResponse

/**
 *  交换Token接口错误响应处理
 */
internal class LoginManagerExchangeTokenClosure2(
    private val callback: IExchangeTokenCallback?
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        LoginManager.localNetworkErrorReport("exchangeToken", throwable.stackTraceToString())
        callback?.onFailed(
            CommonResponse.clientNetErrCode(throwable),
            "网络异常，请检查网络环境后再试"
        )
    }
}
