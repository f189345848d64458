/*
 * Handles the create-order reply. On success it hides the progress view and passes the order
 * number, amount, foreign serial and encoded order to the supplied callback. A null body or a
 * failure is reported through CallbackManager.callPayResult with code -109. Failure codes 122 and
 * 135 show the server's message in a dialog with an OK button, and every other code shows a toast.
 */
package com.torvinor.module.platform

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.view.EnsureTipsDialog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.utils.PlatformTools
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.support.ToastUtils

class PlatformHandlerCreateOrderIdClosure2(private val callback: (orderNo: String?, orderAmount: Int, foreignSerial: String?, encodedBuTransaction: String?) -> Unit) :
        ComboResponseCallback<PlatformApiServer.CreateOrderEntity>() {
    override fun onSuccess(data: PlatformApiServer.CreateOrderEntity?) {
        // The progress view is hidden before the null check, so it closes on both success paths.
        ProgressViewUtils.hide(SDKConfig.instance.activity)
        if (data == null) {
            CallbackManager.instance
                    .callPayResult(-109, "create order failed,the data is null!")
            return;
        }

        // amount (the entity's number) is handed on truncated to an Int.
        callback.invoke(
                data.orderNo,
                data.amount.toInt(),
                data.foreignSerial,
                data.encodeOrder
        )
    }

    override fun onFailure(errCode: Int, t: Throwable) {
        when (errCode) {
            // For these two codes the message from the Throwable is shown to the user, and the
            // dialog's ensure listener dismisses the dialog itself.
            122, 135 ->
                with(EnsureTipsDialog(SDKConfig.instance.activity, t.message, PlatformTools.getString("tips_ok"))) {
                    setEnsureListener(CreateOrderDismissListener(this))
                    show()
                }
            else -> ToastUtils.show(PlatformTools.getString("createOrder_failed"))
        }
        // The pay result is reported for every failure code, including 122 and 135, after the
        // dialog or toast is shown.
        CallbackManager.instance
                .callPayResult(-109, "create order failed,code is $errCode and the msg is ${t.message}")
        // The progress view is hidden last on the failure path.
        ProgressViewUtils.hide(SDKConfig.instance.activity)
    }
}
