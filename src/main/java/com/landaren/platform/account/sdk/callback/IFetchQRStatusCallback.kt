/*
 * Reports a QR-login status poll: return URL plus ScanQRLoginEntity response, or failure code and
 * message.
 */
package com.landaren.platform.account.sdk.callback

import com.landaren.platform.account.sdk.login.qr.ScanQRLoginEntity

/**
 * 扫码登录轮询接口回调
 */
interface IFetchQRStatusCallback {
    fun onSuccess(retUrl: String?, response: ScanQRLoginEntity?)
    fun onFailed(code: Int, msg: String?)
}
