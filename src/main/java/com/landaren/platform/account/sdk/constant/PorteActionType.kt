/*
 * Gives each of Porte's report actions a fixed integer action id, numbered 1 to 17 in declaration
 * order with no gaps or repeats.
 */
package com.landaren.platform.account.sdk.constant

/**
 * Action ids of Porte's own report events.
 */
enum class PorteActionType(val actionId: Int) {
    LOGIN(1),
    ONEKEY_LOGIN(2),
    LOGOUT(3),
    REACTIVATE(4),
    FIND_PWD(5),
    RISK_VERIFY(6),
    ACCOUNT_CENTER(7),
    AUTH_LOGIN(8),
    PORTE_QR_LOGIN(9),
    PORTE_AUTH_LOGIN(10),
    PORTE_REALNAME(11),
    PORTE_REAL_PERSON(12),
    MYS_PWD_LOGIN(13),
    MYS_SMS_LOGIN(14),
    MYS_ONEKEY_LOGIN(15),
    MYS_ONEKEY_LOGIN_GET_PHONE(16),
    MYS_QR_LOGIN(17)
}
