/*
 * Handles a price-tier fetch. Success passes the result on, null included. Any failure becomes
 * PAY_PRICE_TIER_FAILED with a fixed message, and the incoming code and exception are dropped.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule

class AccountModuleGetPriceTierForInvokeClosure(
    private val callback: IInvokeCallback
) : ComboLoginManager.IFetchPriceTierCallback {
    override fun onSuccess(result: Any?) {
        callback.callbackSuccess("fetch price tier success", result)
    }

    override fun onFailed(code: Int, e: Exception) {
        callback.callback(IAccountModule.PAY_PRICE_TIER_FAILED, "获取price tier失败")
    }
}
