// Stands in for the third-party pay proxy (module "pay", not to be had) behind
// IPayPlatformModuleInternal. Billing can't be had here: the proxy is not used for pays
// (didUsePayPlatform is false, so pays go through the login SDK), and a pay handed to it directly
// answers unpaid.
package com.torvinor.module.pay.platform

import android.app.Application
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IPayPlatformModuleInternal

object PayPlatformModule : IPayPlatformModuleInternal {

    private const val VERSION = "0.0.0-standin"
    private const val CODE_UNPAID = -107

    override fun init(context: Application) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    override fun didUsePayPlatform(): Boolean = false

    override fun getPayPlatformVersion(): String = VERSION

    override fun startPay(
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
        bizMeta: String?,
        callback: IInvokeCallback,
    ) {
        callback.callback(CODE_UNPAID, "unpaid: $gameProductId")
    }

    override fun onGameInitStart() {
    }

    override fun onGameInitSuccess() {
    }

    override fun onGameEnter(userId: String, region: String) {
    }

    override fun onGameExit() {
    }

    override fun onGameReconnection() {
    }
}
