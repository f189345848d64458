package com.landaren.platform.account.sdk.constant

/**
 * Stages of a password login, as the tracking hooks receive them.
 */
enum class PwdLoginStage(val stage: Int) {
    OPEN_RISK_VERIFY_DIALOG(1),
    CLICK_RISK_VERIFY_CONFIRM(2),
    CLICK_RISK_VERIFY_CANCEL(3),
    OPEN_RISK_VERIFY_VIEW(4),
    CLOSE_RISK_VERIFY_VIEW(5),
    RISK_VERIFY_SUCCEED(6),
    RISK_VERIFY_FAILED(7),
    OPEN_REACTIVATE_VIEW(8),
    CLICK_REACTIVATE_CONFIRM(9),
    CLICK_REACTIVATE_CANCEL(10)
}
