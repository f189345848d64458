/*
 * Handles a product-list fetch. Success forwards the list under the v2 message. Failure keeps the
 * original code and uses the exception message, or an empty string if there is none.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback

class AccountModuleGetProductListForInvokeClosure(
    private val callback: IInvokeCallback
) : ComboLoginManager.IFetchProductListCallback {
    override fun onSuccess(result: List<Any>) {
        callback.callbackSuccess("get_product_list_v2 success", result)
    }

    override fun onFailed(code: Int, e: Exception) {
        callback.callback(code, e.message ?: "")
    }
}
