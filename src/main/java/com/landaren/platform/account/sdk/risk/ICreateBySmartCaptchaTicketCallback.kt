/*
 * Returns the AigisEntity made from a smart captcha ticket, or a failure code and message.
 */
package com.landaren.platform.account.sdk.risk

import com.landaren.platform.account.sdk.entity.AigisEntity

internal interface ICreateBySmartCaptchaTicketCallback{
    fun onSuccess(eitity: AigisEntity)
    fun onFailed(code: Int, msg: String)
}
