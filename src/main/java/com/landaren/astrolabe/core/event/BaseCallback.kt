/*
 * Adapts two lambdas to the network ICallback interface: onSuccess forwards the message to
 * successCallback, and onFail forwards the message and optional exception to failCallback
 * unchanged.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.log.getLog
import com.landaren.astrolabe.network.ICallback

class BaseCallback(
    val successCallback: (String) -> Unit,
    val failCallback: (String, Exception?) -> Unit
) : ICallback {

    companion object {
        /**
         * A ready-made callback that only writes a log line for each outcome and takes no other
         * action.
         */
        fun getEasyLogCallback() = BaseCallback(
            successCallback = {
                getLog().i("easyLogCallback", "request success")
            },
            failCallback = { meseage, e ->
                getLog().e("easyLogCallback", "request failed: meseage: $meseage, exception: $e")
            }
        )
    }

    override fun onSuccess(message: String) {
        successCallback(message)
    }

    override fun onFail(message: String, exception: Exception?) {
        failCallback(message, exception)
    }
}
