/*
 * Handles a thrown error from the QR-login confirmation request. It logs the message as a warning,
 * reports a failed confirm result with the manager's current clientType, and gives the optional
 * callback a client network error code.
 */
package com.landaren.platform.account.sdk.login.qr

import com.landaren.platform.account.sdk.callback.IQRLoginCallback
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils

internal class PorteQRLoginManagerConfirmQRLoginClosure2(
    private val callback: IQRLoginCallback?
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        PorteLogUtils.reportWarning(it.message)
        PorteReportUtils.reportConfirmQRLoginFinish(PorteReportUtils.RESULT_FAILED, PorteQRLoginManager.clientType)
        callback?.onFailed(
            CommonResponse.clientNetErrCode(it),
            "网络异常，请检查网络环境后再试"
        )
    }
}
