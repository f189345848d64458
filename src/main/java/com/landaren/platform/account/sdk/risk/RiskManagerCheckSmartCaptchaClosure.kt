/*
 * Turns a smart-captcha check response into calls on a possibly null callback: success goes to
 * onSuccess, anything else to onFailed.
 */
package com.landaren.platform.account.sdk.risk

import com.landaren.platform.account.sdk.network.CommonResponse

internal class RiskManagerCheckSmartCaptchaClosure(
    private val callback: ICheckSmartCaptchaCallback?
): (CommonResponse<Any>) -> Unit {
    override fun invoke(it: CommonResponse<Any>) {
        if (it.isSuccess) {
            callback?.onSuccess()
        } else {
            // A missing server code falls back to the verify-result error type, and a missing
            // message becomes empty.
            callback?.onFailed(
                it.retCode ?: RiskError.VERIFY_GEETEST_RESULT_ERROR.type, it.message ?: ""
            )
        }

    }
}
