/*
 * Forwards a passport QR URL, together with the wrap callback, to
 * PorteQRLoginManager.passportQRScan.
 */
package com.landaren.platform.account.sdk.login.qr

internal class PorteQRLoginManagerFetchQRStatusClosure(
    private val wrapCallback: PorteQRLoginManagerFetchQRStatusWrapCallbackClosure
) : (String) -> Unit {
    override fun invoke(it: String) {
        PorteQRLoginManager.passportQRScan(it, wrapCallback)
    }
}
