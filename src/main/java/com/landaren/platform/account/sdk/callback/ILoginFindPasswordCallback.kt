/*
 * Reports a password-recovery or registration flow: success with a user name, or closure.
 */
package com.landaren.platform.account.sdk.callback

/**
 * 找回密码或注册回调
 */
interface ILoginFindPasswordCallback {
    fun onSuccess(userName: String?)
    fun onClosed()
}
