/*
 * Holds integer result codes for login, logout, pay, exit and init events. Most are offsets below
 * LOGIN_BASE. The promotional-message results use their own -1/0/1 scale instead.
 */
package com.landaren.combo.channel.plugin

object EventCode {
    /**
     * A code's offset gives its value. For example, LOGIN_FAILED is -100 - 1 = -101, and
     * EXIT_ERROR is -113.
     */
    private const val LOGIN_BASE = -100
    const val LOGIN_CANCEL = LOGIN_BASE - 2
    const val LOGIN_FAILED = LOGIN_BASE - 1
    const val LOGIN_ERROR = LOGIN_BASE - 3
    const val LOGOUT_FAILED = LOGIN_BASE - 4
    const val LOGOUT_CANCEL = LOGIN_BASE - 5
    const val LOGOUT_ERROR = LOGIN_BASE - 6
    const val PAY_FAILED = LOGIN_BASE - 7
    const val PAY_CANCEL = LOGIN_BASE - 8
    const val PAY_ERROR = LOGIN_BASE - 9
    const val EXIT_FAILED = LOGIN_BASE - 10
    const val EXIT_NO_DIALOG = LOGIN_BASE - 11
    const val EXIT_CANCEL = LOGIN_BASE - 12
    const val EXIT_ERROR = LOGIN_BASE - 13
    const val INIT_FAILED = LOGIN_BASE - 14
    const val INIT_ERROR = LOGIN_BASE - 15
    /**
     * The declaration order is not numeric. PAY_PRICE_TIER_FAILED is -117, while PAY_UNKONWEN
     * below it is -116.
     */
    const val PAY_PRICE_TIER_FAILED = LOGIN_BASE - 17
    const val PAY_UNKONWEN = LOGIN_BASE - 16
    const val PAY_GET_PRODUCT_LIST_FAILED = LOGIN_BASE - 18
    /**
     * This code is literal -1, not based on LOGIN_BASE, so it equals
     * PAY_SHOW_PROMOTIONAL_MESSAGE_FAILED.
     */
    const val PAY_SET_PRODUCTS_FAILED = -1
    /**
     * PAY_LAUNCH is -120. No constant here uses -119.
     */
    const val PAY_LAUNCH = LOGIN_BASE - 20
    const val PAY_SHOW_PROMOTIONAL_MESSAGE_FAILED = -1
    const val PAY_SHOW_PROMOTIONAL_MESSAGE_NAVIGATE_TO_STORE = 0
    const val PAY_SHOW_PROMOTIONAL_MESSAGE_NO_ACTION_NEEDED = 1
}
