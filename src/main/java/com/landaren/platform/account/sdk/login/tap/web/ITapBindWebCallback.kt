/*
 * Receives the outcome of the bind web page: success, a failure code, or a cancel.
 */
package com.landaren.platform.account.sdk.login.tap.web

internal interface ITapBindWebCallback {
    // 绑定成功, success有可能和failed都没有
    fun onSuccess()
    // 绑定失败
    fun onFailed(code: Int)
    // 取消绑定
    fun onCancel(code: Int)
}
