/*
 * Callback with three outcomes: success with action type and ticket, failure, or skip.
 */
package com.landaren.platform.account.sdk.login.realperson

interface IPorteRealPersonCallback {
    fun onSuccess(actionType: String?, actionTicket: String?)
    fun onFailed(errorCode: Int, errorMsg: String)
    fun onSkip()
}
