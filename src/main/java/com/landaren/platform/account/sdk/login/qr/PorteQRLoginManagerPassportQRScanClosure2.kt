/*
 * Turns a thrown error from the QR status fetch into a logged warning, a failed-fetch report and
 * an onFailed call on the callback when one is given, in that order.
 */
package com.landaren.platform.account.sdk.login.qr

import com.landaren.platform.account.sdk.callback.IFetchQRStatusCallback
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils

internal class PorteQRLoginManagerPassportQRScanClosure2(
    private val callback: IFetchQRStatusCallback?
) : (Throwable) -> Unit {
    /**
     * The report carries a null client type, because no response was received.
     */
    override fun invoke(it: Throwable) {
        PorteLogUtils.reportWarning(it.message)
        PorteReportUtils.reportFetchQRStatusFinish(PorteReportUtils.RESULT_FAILED, null)
        // The code comes from CommonResponse.clientNetErrCode applied to the throwable, while the
        // message is always the fixed network text, whatever it.message holds.
        callback?.onFailed(
            CommonResponse.clientNetErrCode(it),
            "网络异常，请检查网络环境后再试"
        )
    }
}
