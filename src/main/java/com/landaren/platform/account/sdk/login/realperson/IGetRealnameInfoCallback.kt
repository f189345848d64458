/*
 * Receives the real-name info lookup result, or an error code and message.
 */
package com.landaren.platform.account.sdk.login.realperson

interface IGetRealnameInfoCallback {
    fun onSuccess(data: RealnameInfoEntity?)
    fun onFailed(errorCode: Int, errorMsg: String)
}
