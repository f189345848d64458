package com.landaren.platform.account.sdk.constant

/**
 * Stages of a risk verification report.
 */
enum class RiskReportStage(val stage: Int) {
    OPEN_VIEW(1),
    CLOSE_VIEW(2),
    SUCCEED(3),
    FAILED(4)
}
