/*
 * Handles a thrown actionTicket error. It reports the stack trace locally, then calls failedAction
 * with a code mapped from the throwable and a fixed network-error message.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.network.CommonResponse

/**
 * actionTicket接口错误处理
 */
internal class LoginManagerActionTicketClosure2(
    private val failedAction: (errorCode: Int, errorMsg: String) -> Unit
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        LoginManager.localNetworkErrorReport("actionTicket", throwable.stackTraceToString())
        failedAction(
            CommonResponse.clientNetErrCode(throwable),
            "网络异常，请检查网络环境后再试"
        )
    }
}
