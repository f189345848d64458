/*
 * Reports a thrown check error as a verify-result failure, using fixed network-error text when the
 * throwable has no message.
 */
package com.landaren.platform.account.sdk.risk

internal class RiskManagerCheckSmartCaptchaClosure2(
    private val callback: ICheckSmartCaptchaCallback?
): (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback?.onFailed(
            RiskError.VERIFY_GEETEST_RESULT_ERROR.type, it.message ?: "网络异常，请检查网络环境后再试"
        )
    }
}
