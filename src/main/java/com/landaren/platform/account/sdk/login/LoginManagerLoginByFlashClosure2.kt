/*
 * Handles an exception thrown by the flash login request. It stops the network progress listener
 * and logs the stack trace locally under "loginByFlash". It then fails the caller's callback with
 * a client network code and the generic network message, and reports a one-key login error using
 * the NETWORK code.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.OneKeyLoginErrCode
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.NetworkProgress
import com.landaren.platform.account.sdk.report.PorteReportUtils

internal class LoginManagerLoginByFlashClosure2(
    private val callback: ILoginCallback?
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        NetworkProgress.listener?.onNetworkStop()
        LoginManager.localNetworkErrorReport(
            "loginByFlash",
            it.stackTraceToString()
        )
        callback?.onFailed(
            CommonResponse.clientNetErrCode(it),
            "网络异常，请检查网络环境后再试"
        )
        PorteReportUtils.reportOneKeyLoginError(
            OneKeyLoginErrCode.NETWORK.code,
            it.toString()
        )
    }
}
