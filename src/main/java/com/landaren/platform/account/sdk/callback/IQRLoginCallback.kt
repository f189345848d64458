/*
 * Reports QR login: success, cancellation with a code, or failure with code and message.
 */
package com.landaren.platform.account.sdk.callback

/**
 * 扫码登录回调
 */
interface IQRLoginCallback {
    fun onSuccess()
    fun onCancel(code: Int)
    fun onFailed(
        code: Int,
        msg: String?
    )
}
