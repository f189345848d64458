/*
 * Splits a Panda scan response by isSuccess. On success, the passport QR URL goes to
 * successAction. On failure, a code and message go to failedAction.
 */
package com.landaren.platform.account.sdk.login.qr

import com.landaren.platform.account.sdk.network.CommonResponse

internal class PorteQRLoginManagerPandaQRScanClosure(
    private val successAction: (passportQRUrl: String) -> Unit,
    private val failedAction: (code: Int, msg: String) -> Unit,
) :
    (CommonResponse<PandaScanEntity>) -> Unit {
    override fun invoke(it: CommonResponse<PandaScanEntity>) {
        if (it.isSuccess) {
            // Null data or a null URL becomes an empty string, not a failure.
            successAction.invoke(it.data?.passportQRUrl ?: "")
        } else {
            // A missing retCode falls back to -20010, and a missing message falls back to the
            // fixed network-error text.
            failedAction.invoke(
                it.retCode ?: -20010,
                it.message ?: "网络异常，请检查网络环境后再试"
            )
        }
    }
}
