/*
 * Forwards a failure code and message to the wrap callback's onFailed, which also stops network
 * progress.
 */
package com.landaren.platform.account.sdk.login.qr

internal class PorteQRLoginManagerFetchQRStatusClosure2(
    private val wrapCallback: PorteQRLoginManagerFetchQRStatusWrapCallbackClosure
) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        wrapCallback.onFailed(code, msg)
    }
}
