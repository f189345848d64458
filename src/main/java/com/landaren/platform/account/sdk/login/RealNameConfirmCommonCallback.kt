/*
 * Sends one real-name submission result to two optional callbacks, the UI callback first and then
 * the real-name check callback. On failure, both receive the same code and message.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback
import com.landaren.platform.account.sdk.callback.ICommonCallback

/**
 * 实名提交结果同时转发给界面回调和实名检查回调
 */
class RealNameConfirmCommonCallback(
    private val callback: ICommonCallback?,
    private val realNameCallback: ICheckRealNameCallback?
) : ICommonCallback {

    override fun onSuccess() {
        callback?.onSuccess()
        realNameCallback?.onSuccess()
    }

    override fun onFailed(code: Int, msg: String?) {
        callback?.onFailed(code, msg)
        realNameCallback?.onFailed(code, msg)
    }
}
