/*
 * Turns a thrown request error into a failedAction call, using CommonResponse's client network
 * error code and the fixed network-error message.
 */
package com.landaren.platform.account.sdk.login.qr

import com.landaren.platform.account.sdk.network.CommonResponse

internal class PorteQRLoginManagerPandaQRScanClosure2(
    private val failedAction: (code: Int, msg: String) -> Unit,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        failedAction.invoke(
            CommonResponse.clientNetErrCode(it),
            "网络异常，请检查网络环境后再试"
        )
    }
}
