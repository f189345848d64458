/*
 * Turns platform pay results into account module pay callbacks and records each outcome. Success
 * first reports the purchase to the attribution module, if there is one, then tells the caller and
 * traces it. Failure, coded failure and cancel each tell the caller and trace the payType under
 * code 10, and unknown results skip the trace. Every outcome except coded failure also sends a
 * pay_final_callback report. Apart from success, those reports use the SDK proxy's lastOrderId as
 * the order.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAccountModule

/**
 * amount and gameProductId are used only for the attribution report. amount must not be null when
 * an attribution module exists, because of the !! below.
 */
class MDKCNModulePayClosure(
    private val amount: Int?,
    private val gameProductId: String?,
    private val callback: IAccountModule.IPayCallback
): PayCallback {
    override fun onSuccess(payType: Int, orderId: String?, updateUserData: Map<String, Any>) {
        ComboInternal.attributionInternal()?.let {
            // Payment types 1, 2 and 3 map to named types, and any other value maps to "unknown".
            val paymentType = when(payType){
                1 -> "Alipay"
                2 -> "Wechat"
                3 -> "Huabei"
                else -> "unknown"
            }
            // A null orderId or gameProductId is sent as an empty string, so every value in the
            // map is non-null.
            val payParams = mapOf<String,String>(
                "transactionId" to (orderId ?: ""),
                "currencyAmount" to "${amount!!}",
                "currencyType" to "CNY",
                "paymentType" to paymentType,
                "productID" to (gameProductId ?: ""),
            )
            it.reportPay(payParams)
        }
        // The caller is told before the trace and report, so a throw in either of those comes
        // after the result has been given.
        callback.onSuccess("miHoYo sdk pay success.",orderId,updateUserData)
        // Success traces with code 9, and every failure, coded failure and cancel traces with code
        // 10.
        MDKTracker.tracePay(payType,9, hashMapOf<String, Any?>("order_no" to MiHoYoSDKProxy.getInstance().lastOrderId))
        MDKKibanaReport.payModuleKibanaReport("pay_final_callback", mapOf("msg" to "miHoYo sdk pay success", "order" to orderId), 0)
    }

    override fun onFailed(payType: Int, desc: String?) {
        callback.onFailure(IAccountModule.PAY_ERROR_COMMON, RuntimeException(desc))
        MDKTracker.tracePay(payType,10, hashMapOf<String, Any?>("order_no" to MiHoYoSDKProxy.getInstance().lastOrderId))
        MDKKibanaReport.payModuleKibanaReport("pay_final_callback", mapOf("msg" to "miHoYo sdk pay failed", "order" to MiHoYoSDKProxy.getInstance().lastOrderId, "payType" to payType, "desc" to desc), IAccountModule.PAY_FAILED)
    }

    override fun onFailedWithCode(payType: Int, errorCode: Int, desc: String?) {
        // The platform's own errorCode is passed through here in place of PAY_ERROR_COMMON. No pay
        // report is sent on this path.
        callback.onFailure(errorCode, RuntimeException(desc))
        MDKTracker.tracePay(payType,10, hashMapOf<String, Any?>("order_no" to MiHoYoSDKProxy.getInstance().lastOrderId))
    }

    override fun onCancel(payType: Int, desc: String?) {
        callback.onCancel(desc)
        MDKTracker.tracePay(payType,10, hashMapOf<String, Any?>("order_no" to MiHoYoSDKProxy.getInstance().lastOrderId))
        MDKKibanaReport.payModuleKibanaReport("pay_final_callback", mapOf("msg" to "miHoYo sdk pay cancel", "order" to MiHoYoSDKProxy.getInstance().lastOrderId, "payType" to payType, "desc" to desc), IAccountModule.PAY_CANCEL)
    }

    /**
     * An unknown result is reported with the PAY_CANCEL code, and no trace is made because there
     * is no payType.
     */
    override fun onUnknown(desc: String?) {
        callback.onUnknown(desc)
        MDKKibanaReport.payModuleKibanaReport("pay_final_callback", mapOf("msg" to "miHoYo sdk pay onUnknown", "order" to MiHoYoSDKProxy.getInstance().lastOrderId, "desc" to desc), IAccountModule.PAY_CANCEL)
    }
}
