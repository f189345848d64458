/*
 * Handles a thrown error from the logout request: the error message is sent to the local
 * network-error alarm, the throwable is mapped to a client code by
 * CommonResponse.clientNetErrCode, and a logout failure is reported.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILogoutCallback
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.utils.PorteH5logUtils

internal class LogoutServerErrorHandler(private val callback: ILogoutCallback?) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        PorteH5logUtils.alarmLocalNetworkError(
            "logout",
            it.message
        )
        callback?.onFailed(CommonResponse.clientNetErrCode(it), "网络异常，请检查网络环境后再试")
        PorteReportUtils.reportLogoutFinishFailed()
    }
}
