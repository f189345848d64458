/*
 * Reports a token exchange: the nullable resulting Account, or a failure code and message.
 */
package com.landaren.platform.account.sdk.callback

import com.landaren.platform.account.sdk.bean.Account

/**
 * 交换token回调
 */
interface IExchangeTokenCallback {
    fun onSuccess(account: Account?)
    fun onFailed(
        code: Int,
        msg: String?
    )
}
