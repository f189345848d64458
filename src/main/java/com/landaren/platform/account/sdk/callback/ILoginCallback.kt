/*
 * Reports login success with an Account, failure, or cancellation with a code.
 */
package com.landaren.platform.account.sdk.callback

import com.landaren.platform.account.sdk.bean.Account

/**
 * 登录回调
 */
interface ILoginCallback {
    fun onSuccess(account: Account?)
    fun onFailed(
        code: Int,
        msg: String?
    )
    fun onCancel(code: Int)
    //关闭弹窗
    fun onClose(code: Int) {
    }
    /**
     * Like onClose, empty by default, so overriding is optional.
     */
    fun onAuthLoginEnd(account: Account?) {
    }
}
