/*
 * Handles the create-order response and forwards it to an ICreateOrderIdCallback. A non-null
 * response is reported to the attribution module as an order: the amount as text, the currency
 * fixed at CNY, and the product id and order number with empty-string fallbacks. The response is
 * then passed on as order number, integer amount, foreign serial and encoded order. Errors are
 * shown to the user according to their code and mapped to a failure code before the callback is
 * told.
 */
package com.landaren.combo.account

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.utils.PlatformTools
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * @功能 创建订单请求返回的回调包装类
 */
class ComboLoginManagerCreateOrderIdClosure2(
    private val createOrderIdCallback: ComboLoginManager.ICreateOrderIdCallback,
    private val productId: String?
) : ComboResponseCallback<PlatformApiServer.CreateOrderEntity>() {

    /**
     * When m__m is set and isRedirect returns true for index 0 (onSuccess) or 1 (onFailure), the
     * call goes to invocationDispatch and none of the handling below runs.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }


    override fun onSuccess(response: PlatformApiServer.CreateOrderEntity?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, response)
            return
        }
        // The progress view is hidden before any outcome, including the null-response failure.
        ProgressViewUtils.hide(SDKConfig.instance.activity)
        if (response == null) {
            createOrderIdCallback.onFailure(IAccountModule.PAY_ERROR, "create order failed,the data is null!")
            return
        }
        // When there is no attribution module, no order report is sent, but the callback still
        // runs.
        ComboInternal.attributionInternal()?.reportOrder(
            mapOf(
                Pair("currencyAmount", response.amount.toString()),
                Pair("currencyType", "CNY"),
                Pair("productID", productId ?: ""),
                Pair("transactionId", response.orderNo ?: "")
            )
        )
        createOrderIdCallback.onSuccess(response.orderNo, response.amount.toInt(), response.foreignSerial, response.encodeOrder)
    }

    override fun onFailure(errCode: Int, t: Throwable) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, errCode, t)
            return
        }
        val errorMsg = t.message ?: ""
        // The reported code defaults to PAY_ERROR; only PAY_ERROR_CAUSE_GOODS_PLATFORM is passed
        // through unchanged.
        var errCodeTemp = IAccountModule.PAY_ERROR
        when (errCode) {
            // Codes 122 and 135 show the server message in a native alert instead of the generic
            // toast, yet still report PAY_ERROR.
            122, 135 -> {
                CommonUIManager.showDefaultNativeAlert(errorMsg, PlatformTools.getString("tips_ok"))
            }
            IAccountModule.PAY_ERROR_CAUSE_GOODS_PLATFORM -> {
                errCodeTemp = errCode
            }
            else -> {
                ToastUtils.show(PlatformTools.getString("createOrder_failed"))
            }
        }
        // The message keeps the original code and text, so errCode 122 reports PAY_ERROR with
        // "code is 122". Here the progress view is hidden after the callback, unlike in onSuccess.
        createOrderIdCallback.onFailure(errCodeTemp, "create order failed,code is $errCode and the msg is $errorMsg")
        ProgressViewUtils.hide(SDKConfig.instance.activity)
    }


}
