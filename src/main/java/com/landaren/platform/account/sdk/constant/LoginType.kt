package com.landaren.platform.account.sdk.constant

/**
 * How an account logged in; the type is stored with the account and reported with login events.
 */
enum class LoginType(val type: Int) {
    UN_KNOWN(0),
    PWD_LOGIN(1),
    SMS_LOGIN(2),
    ONEKEY_LOGIN(3),
    QR_LOGIN(4),
    TAP_LOGIN(5),
    MYS_AUTH(6),
    GUEST_LOGIN(7)
}
