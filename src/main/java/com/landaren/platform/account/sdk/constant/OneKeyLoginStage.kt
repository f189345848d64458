package com.landaren.platform.account.sdk.constant

/**
 * Stages of a one-key login, as the tracking hooks receive them.
 */
enum class OneKeyLoginStage(val stage: Int) {
    ONEKEY_LOGIN_FAILED(1),
    OPEN_RISK_VERIFY_DIALOG(2),
    CLICK_RISK_VERIFY_CONFIRM(3),
    CLICK_RISK_VERIFY_CANCEL(4),
    OPEN_RISK_VERIFY_VIEW(5),
    CLOSE_RISK_VERIFY_VIEW(6),
    RISK_VERIFY_SUCCEED(7),
    RISK_VERIFY_FAILED(8),
    OPEN_REACTIVATE_VIEW(9),
    CLICK_REACTIVATE_CONFIRM(10),
    CLICK_REACTIVATE_CANCEL(11)
}
