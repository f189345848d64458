package com.landaren.platform.account.sdk.constant

/**
 * Stages of a user center report.
 */
enum class UserCenterStage(val stage: Int) {
    OPEN_USER_CENTER(1),
    CLOSE_USER_CENTER(2)
}
