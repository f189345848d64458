package com.landaren.platform.account.sdk.webview.js

/**
 *通知信息
 */
data class WebNotifyData(
    val type: String?,
    val code: Int,
    val message: String?,
    val scene: String?,
    val actionType:String?,
    val actionTicket: String?,
    val responseData:String?
)
