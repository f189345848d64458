/*
 * Maps the ticket-creation response onto a possibly null ICreateBySmartCaptchaTicketCallback,
 * handing the entity to onSuccess only when data is present.
 */
package com.landaren.platform.account.sdk.risk

import com.landaren.platform.account.sdk.entity.AigisEntity
import com.landaren.platform.account.sdk.network.CommonResponse

internal class RiskManagerCreateBySmartCaptchaTicketClosure(
    private val callback: ICreateBySmartCaptchaTicketCallback?,
): (CommonResponse<AigisEntity>) -> Unit {
    override fun invoke(it: CommonResponse<AigisEntity>) {
        if (it.isSuccess) {
            val data = it.data
            // A success flag without data still counts as failure, sent with the parameter-error
            // type and an empty message.
            if (data == null) {
                callback?.onFailed(
                    RiskError.REQUEST_GEETEST_PARAM_ERROR.type, ""
                )
            } else {
                callback?.onSuccess(data)
            }
        } else {
            // Server code and message win, and missing ones fall back to the parameter-error type
            // and an empty string.
            callback?.onFailed(
                it.retCode ?: RiskError.REQUEST_GEETEST_PARAM_ERROR.type, it.message ?: ""
            )
        }

    }
}
