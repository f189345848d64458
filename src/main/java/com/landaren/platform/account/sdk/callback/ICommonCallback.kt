/*
 * General callback: success with no data, or failure with a code and message.
 */
package com.landaren.platform.account.sdk.callback

/**
 * 通用回调
 */
interface ICommonCallback {
    fun onSuccess()
    fun onFailed(
        code: Int,
        msg: String?
    )
}
