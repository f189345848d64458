/*
 * Reports one-key login authorization: a flash token, or a failure code and message.
 */
package com.landaren.platform.account.sdk.callback

/**
 * 一键登陆授权接口
 */
interface IOneKeyLoginAuthCallback {
    fun onSuccess(flashToken: String?)
    fun onFailed(code: Int, msg: String?)
}
