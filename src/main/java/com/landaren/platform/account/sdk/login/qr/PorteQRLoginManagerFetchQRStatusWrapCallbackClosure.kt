/*
 * Wraps an optional IFetchQRStatusCallback so that each outcome first tells the global
 * NetworkProgress listener that the network has stopped. It then passes the same arguments on
 * unchanged.
 */
package com.landaren.platform.account.sdk.login.qr

import com.landaren.platform.account.sdk.callback.IFetchQRStatusCallback
import com.landaren.platform.account.sdk.network.NetworkProgress

class PorteQRLoginManagerFetchQRStatusWrapCallbackClosure(
    private val callback: IFetchQRStatusCallback?
) : IFetchQRStatusCallback {

    override fun onSuccess(retUrl: String?, response: ScanQRLoginEntity?) {
        // This runs before the delegate, so the stop signal fires even when callback is null.
        NetworkProgress.listener?.onNetworkStop()
        callback?.onSuccess(retUrl, response)
    }

    override fun onFailed(code: Int, msg: String?) {
        NetworkProgress.listener?.onNetworkStop()
        callback?.onFailed(code, msg)
    }
}
