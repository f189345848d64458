package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

/**
 * Public despite its name. didUsePayPlatform() reports whether this path is used.
 */
interface IPayPlatformModuleInternal : IComboModuleInterfaceRoot, IGameLifecycle {

    fun didUsePayPlatform() : Boolean

    fun getPayPlatformVersion(): String

    /**
     * Every order field may be null: the game's values are passed on as they come.
     */
    fun startPay(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        goodsPlat: String?,
        bizMeta:String?,
        callback: IInvokeCallback,
    )
}
