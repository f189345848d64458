package com.landaren.platform.account.sdk.login.qr

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.callback.IFetchQRStatusCallback
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils

internal class PorteQRLoginManagerPassportQRScanClosure(
    private val callback: IFetchQRStatusCallback?,
    private val passportQRUrl: String
) :
    (CommonResponse<ScanQRLoginEntity>) -> Unit {
    /**
     * On success with non-null data the callback fires before clientType is stored, so the
     * callback sees the previous value of PorteQRLoginManager.clientType. A success with null data
     * logs a warning and calls onFailed.
     */
    override fun invoke(it: CommonResponse<ScanQRLoginEntity>) {
        if (it.isSuccess) {
            // With data null there is no onSuccess, so the caller gets onFailed instead.
            if (it.data == null) {
                PorteLogUtils.reportWarning(
                    "scanQRLogin response data null!"
                )
                callback?.onFailed(
                    -20010,
                    "网络异常，请检查网络环境后再试"
                )
            } else {
                callback?.onSuccess(passportQRUrl, it.data)
                PorteQRLoginManager.clientType = it.data.clientType
                PorteReportUtils.reportFetchQRStatusFinish(
                    PorteReportUtils.RESULT_SUCCEED,
                    it.data.clientType
                )
            }
        } else if (it.isTokenInvalid) {
            // 登录态失效
            PorteAccountManager.clearLoggedAccount()
            // The failure is reported with status 2, and the client type usually comes out null
            // because data is rarely present on failure.
            PorteReportUtils.reportFetchQRStatusFinish(
                PorteReportUtils.RESULT_FAILED,
                it.data?.clientType
            )
            // Token-invalid failures fall back to -100 and a re-login message. Other failures fall
            // back to -20010 and a network message.
            callback?.onFailed(
                it.retCode ?: -100,
                it.message ?: "登录态失效，请重新登录"
            )
        } else {
            PorteReportUtils.reportFetchQRStatusFinish(
                PorteReportUtils.RESULT_FAILED,
                it.data?.clientType
            )
            callback?.onFailed(
                it.retCode ?: -20010,
                it.message ?: "网络异常，请检查网络环境后再试"
            )
        }
    }
}
