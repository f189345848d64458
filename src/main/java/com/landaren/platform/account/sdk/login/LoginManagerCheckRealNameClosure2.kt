/*
 * Handles a thrown real-name check error. The stack trace is reported locally under
 * "checkRealName", then onError receives a code mapped from the throwable and a fixed
 * network-error message.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback
import com.landaren.platform.account.sdk.network.CommonResponse

/**
 * 实名检查接口错误处理
 */
internal class LoginManagerCheckRealNameClosure2(
    private val realNameCallback: ICheckRealNameCallback?
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        LoginManager.localNetworkErrorReport(
            "checkRealName",
            throwable.stackTraceToString()
        )
        realNameCallback?.onError(
            CommonResponse.clientNetErrCode(throwable),
            "网络异常，请检查网络环境后再试"
        )
    }
}
