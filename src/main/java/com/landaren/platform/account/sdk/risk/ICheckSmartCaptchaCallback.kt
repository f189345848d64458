/*
 * Reports a smart captcha check's success, or its failure with a code and message.
 */
package com.landaren.platform.account.sdk.risk

internal interface ICheckSmartCaptchaCallback{
    fun onSuccess()
    fun onFailed(code: Int, msg: String)
}
