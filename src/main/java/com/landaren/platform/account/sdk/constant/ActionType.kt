package com.landaren.platform.account.sdk.constant

/**
 * Action ids handed to the host's tracking hook.
 */
enum class ActionType(val actionId: Int) {
    PWD_LOGIN(1),
    SMS_LOGIN(2),
    ONEKEY_LOGIN_CMCC(3),
    ONEKEY_LOGIN_CTCC(4),
    ONEKEY_LOGIN_CUCC(5),
    QR_LOGIN(6),
    AUTH_LOGIN(7),
    LOGOUT(8)
}
