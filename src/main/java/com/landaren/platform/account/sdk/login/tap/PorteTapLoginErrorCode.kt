/*
 * Holds fixed negative integer codes for failed or cancelled Tap SDK login, action ticket and bind
 * steps.
 */
package com.landaren.platform.account.sdk.login.tap

object PorteTapLoginErrorCode {
    /**
     * Const values are copied into callers at compile time.
     */
    const val TAP_SDK_PARAM_ERROR = -22000
    const val TAP_SDK_LOGIN_CANCEL = -22001
    const val TAP_SDK_LOGIN_ERROR = -22002
    const val TAP_LOGIN_RESPONSE_ERROR = -22005
    const val TAP_ACTION_TICKET_ERROR = -22006
    const val TAP_BIND_RESPONSE_ERROR = -22007
    const val TAP_BIND_WEB_CANCEL = -22008
}
