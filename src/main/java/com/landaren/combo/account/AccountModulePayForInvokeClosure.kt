/*
 * Bridges order creation to the channel payment: once ComboLoginManager returns an order, it calls
 * AccountModule.pay with the real order id and amount plus the product details kept from
 * payForInvoke, then maps each payment outcome onto the unified invoke callback.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule

class AccountModulePayForInvokeClosure(
        val gameProductId: String?,
        val productName: String?,
        val productDesc: String?,
        val expend: String?,
        val currency: String?,
        val goodsPlat: String?,
        val bizMeta: String?,
        val amount: Int?,
        val callback: IInvokeCallback
) : ComboLoginManager.ICreateOrderIdCallback {

    override fun onSuccess(realOrderId: String?, realAmount: Int?,
                           foreignSerial: String?, encodeOrder: String?) {
        AccountModule.pay(realAmount, gameProductId, productName, productDesc, expend, realOrderId, currency,
                foreignSerial, encodeOrder, goodsPlat, bizMeta, object : IAccountModule.IPayCallback {

            override fun onSuccess(message: String, orderId: String?, updateUserData: Map<String, Any>) {
                // Attribution is reported only off channel 1, using the amount the game asked for,
                // not realAmount; a null amount is sent as the text null.
                if (SDKInfo.channelId != 1) {
                    ComboInternal.attributionInternal()?.reportPay(mapOf(
                            "transactionId" to (realOrderId ?: ""),
                            "currencyAmount" to "$amount",
                            "currencyType" to "CNY",
                            "paymentType" to "unknown",
                            "productID" to (gameProductId ?: "")
                    ))
                }
                // Extra user data goes back as key-value pairs after the message.
                callback.callbackSuccess("$message orderId: $orderId", *updateUserData.map { Pair(it.key, it.value) }.toTypedArray())
            }

            override fun onFailure(code: Int, e: Exception) {
                callback.callback(IAccountModule.PAY_FAILED, "mdk pay failed cause: ${e.message}.")
            }

            override fun onCancel(message: String?) {
                callback.callback(IAccountModule.PAY_CANCEL, "mdk pay cancel: $message")
            }

            override fun onUnknown(message: String?) {
                // An unknown outcome is reported with the same code as a cancel.
                callback.callback(IAccountModule.PAY_CANCEL, "mdk pay cancel: $message")
            }
        })
    }

    override fun onFailure(code: Int, message: String) {
        // Goods-platform errors keep their message unchanged; other failures get an mdk prefix.
        if (code == IAccountModule.PAY_ERROR_CAUSE_GOODS_PLATFORM) {
            callback.callback(code, message)
        } else {
            callback.callback(code, "mdk pay onFailure: $message")
        }
    }
}
