/*
 * Failure handler for the server logout call, run with the error the request threw: it logs the
 * stack trace, gives the caller a client network error code, and reports the failed logout.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILogoutCallback
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.report.PorteReportUtils

internal class LoginManagerLogoutServerClosure2(private val callback: ILogoutCallback?) :
    Function1<Throwable, Unit> {

    override fun invoke(it: Throwable) {
        LoginManager.localNetworkErrorReport("logoutServer", it.stackTraceToString())
        callback?.onFailed(CommonResponse.clientNetErrCode(it), "网络异常，请检查网络环境后再试")
        PorteReportUtils.reportLogoutFinishFailed()
    }
}
