package com.landaren.platform.account.sdk.webview.js

/**
 * @Desc: js bridge 常量
 */
object JSConst {

    // 退出 webview
    const val JSBRIDGE_CLOSE_BRIDGE_NAME = "close"

    // 退出所有 webview
    const val JSBRIDGE_CLOSE_WEB_BRIDGE_NAME = "closeWeb"

    // 回调
    const val JSBRIDGE_RESULT_CALLBACK_BRIDGE_NAME = "resultCallback"

    //  获取 ActionTicket
    const val JSBRIDGE_GET_ACTION_TICKET_BRIDGE_NAME = "getActionTicket"

    //  获取 Cookie 信息
    const val JSBRIDGE_GET_COOKIE_INFO_BRIDGE_NAME = "getCookieInfo"

    // 获取实名信息
    const val JSBRIDGE_REALNAME_INFO_BRIDGE_NAME = "getRealnameInfo"

    // 拉起实人验证
    const val JSBRIDGE_REAL_PERSON_CLIENT_BRIDGE_NAME = "startRealPerson"

    // 拉起实人验证（new）
    const val JSBRIDGE_REAL_PERSION_BRIDGE_NAME = "startRealPersonValidationByToken"

    // 实人验证结果
    const val JSBRIDGE_VERIFY_CALLBACK_BRIDGE_NAME = "verifyCallback"

    // 跳转新 WebView
    const val JSBRIDGE_TO_WEBVIEW_BRIDGE_NAME = "toWebview"

    // SDK 调用 Toast
    const val JSBRIDGE_SHOW_TOAST_BRIDGE_NAME = "showToast"

    // 请求SDK获取权限
    const val JSBRIDGE_REQUEST_PERMISSION_BRIDGE_NAME = "requestPermission"

    // 获取Http请求Header
    const val JSBRIDGE_GET_HTTP_HEADER_BRIDGE_NAME = "getHTTPRequestHeaders"

    // 获取 device finger print
    const val JSBRIDGE_DEVICE_FP_BRIDGE_NAME = "getDeviceFp"

    // backConfirm
    const val JSBRIDGE_BACK_CONFIRM_BRIDGE_NAME = "backConfirm"
}
