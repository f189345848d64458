/*
 * Reports sending an SMS captcha: success with isNew and count, failure, or cancel.
 */
package com.landaren.platform.account.sdk.callback

/**
 * 短信登录或注册发送验证码回调
 */
interface ISendCaptchaCallback {
    fun onSuccess(isNew: Boolean, count: Int)
    fun onFailed(code: Int, msg: String?)
    fun onCancel()
}
