package com.landaren.platform.account.sdk.constant

/**
 * Where a one-key login failed.
 */
enum class OneKeyLoginErrCode(val code: Int) {
    SHANYAN(1),
    PASSPORT(2),
    NETWORK(3)
}
