/*
 * Reports logout: success, or failure with a code and message.
 */
package com.landaren.platform.account.sdk.callback

/**
 * 退出登录回调
 */
interface ILogoutCallback {
    fun onSuccess()
    fun onFailed(
        code: Int,
        msg: String?
    )
}
