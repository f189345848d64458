package com.landaren.platform.account.sdk.constant

/**
 * What names an account: a phone, an email, a user name, or an outside account.
 */
enum class AccountType(val type: Int) {
    UN_KNOWN(0),
    PHONE_ACCOUNT(1),
    EMAIL_ACCOUNT(2),
    USERNAME_ACCOUNT(3),
    TAP_ACCOUNT(4),
    MYS_ACCOUNT(5),
    GUEST_ACCOUNT(6)
}
