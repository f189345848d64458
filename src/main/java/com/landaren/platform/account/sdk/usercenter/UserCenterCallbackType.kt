/*
 * User-center outcome kinds, each paired with a fixed integer from 1 to 6.
 */
package com.landaren.platform.account.sdk.usercenter

enum class UserCenterCallbackType(val value: Int) {

    CHANGE_PWD(1),

    UNREGISTER(2),

    USER_CLOSE(3),

    ACCOUNT_INVALID(4),

    FAILED(5),

    SWITCH_ACCOUNT(6)
}
