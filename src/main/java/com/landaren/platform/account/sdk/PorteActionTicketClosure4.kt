/*
 * Adapts an (Int, String?) failure lambda to IGetActionCallback.onFailed. A null callback makes it
 * a no-op.
 */
package com.landaren.platform.account.sdk

import com.landaren.platform.account.sdk.callback.IGetActionCallback

internal class PorteActionTicketClosure4(
    private val callback: IGetActionCallback?
) : (Int, String?) -> Unit {

    override fun invoke(code: Int, msg: String?) {
        callback?.onFailed(code, msg)
    }
}
