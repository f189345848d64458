/*
 * Reports a thrown ticket-creation error as a parameter-error failure, with fixed network-error
 * text when no message exists.
 */
package com.landaren.platform.account.sdk.risk

internal class RiskManagerCreateBySmartCaptchaTicketClosure2(
    private val callback: ICreateBySmartCaptchaTicketCallback?
): (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        callback?.onFailed(
            RiskError.REQUEST_GEETEST_PARAM_ERROR.type, it.message ?: "网络异常，请检查网络环境后再试"
        )
    }
}
