package com.landaren.platform.account.sdk.constant

/**
 * Stages of a find-password report.
 */
enum class FindPwdStage(val stage: Int) {
    OPEN_VIEW(1),
    FINISH(2)
}
