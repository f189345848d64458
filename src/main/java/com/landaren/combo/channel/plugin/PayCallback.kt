/*
 * Maps the channel SDK's payment result onto the account module's pay callback, reporting each
 * code and msg through kibanaReport before dispatching.
 */
package com.landaren.combo.channel.plugin

import com.torvinor.module.platform.utils.PlatformTools
import com.landaren.combo.interf.IAccountModule

/**
 * 支付回调
 */
class PayCallback(private val callback: IAccountModule.IPayCallback) : CNChannelPlatform.IPayCallBack {

    override fun callPayResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "pay_callback",
                "func_name" to "pay",
                "code" to code,
                "msg" to msg
            )
        )
        // There are three outcomes: 0 is success, EventCode.PAY_CANCEL is a cancel, and every
        // other code is a failure carrying msg in a RuntimeException.
        when (code) {
            0 -> {
                // On success, an empty string and an empty map fill the second and third
                // arguments.
                callback.onSuccess(msg, "", hashMapOf())
            }
            EventCode.PAY_CANCEL -> {
                callback.onCancel(msg)
            }
            else -> {
                callback.onFailure(code, RuntimeException(msg))
            }
        }
    }
}
