/*
 * Reports a cross-client login request: the login URL, or a failure code and message.
 */
package com.landaren.platform.account.sdk.callback

/**
 * 跨端登录回调
 */
interface ICrossLoginCallback {
    fun onSuccess(crossLoginUrl: String?)
    fun onFailed(code: Int, msg: String?)
}
