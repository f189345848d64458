/*
 * Reports a real-name check: its start, then success, failure, error or cancellation.
 */
package com.landaren.platform.account.sdk.callback

/**
 * 检查实名认证回调
 */
interface ICheckRealNameCallback {
    fun onStart()

    fun onSuccess()

    fun onFailed(code: Int, msg: String?)

    fun onError(code: Int, msg: String?)

    fun onCancel()
}
