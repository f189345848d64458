package com.landaren.platform.account.sdk.constant

/**
 * The carrier that serves a one-key login.
 */
enum class OneKeyLoginType(val type: Int) {
    CMCC(1),
    CUCC(2),
    CTCC(3)
}
