/*
 * Reports a risk check's result: a failure code and message, a LoginEntity, or a cancellation.
 */
package com.landaren.platform.account.sdk.risk

import com.landaren.platform.account.sdk.entity.LoginEntity

interface ICheckRiskVerifiedCallback{
    fun onFailed(code: Int, msg: String)
    fun onSuccess(entity: LoginEntity)
    fun onCancel()
}
