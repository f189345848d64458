/*
 * Thin wrappers around PorteReportUtils.reportRealName. The realName methods pass 1 as the first
 * argument and the rebindRealName methods pass 2. Start events pass null as the third argument,
 * and outcome events pass 1 for success or 2 for failure.
 */
package com.landaren.platform.account.sdk.login.realname

import com.landaren.platform.account.sdk.report.PorteReportUtils

internal object RealNameTracking {
    fun realNameStart() {
        PorteReportUtils.reportRealName(1, 1, null)
    }

    fun realNameSucceed() {
        PorteReportUtils.reportRealName(1, 2, 1)
    }

    /**
     * A failure also calls reportLoginFinish with false.
     */
    fun realNameFailed() {
        PorteReportUtils.reportRealName(1, 2, 2)
        PorteReportUtils.reportLoginFinish(false)
    }

    fun rebindRealNameStart() {
        PorteReportUtils.reportRealName(2, 1, null)
    }

    fun rebindRealNameSucceed() {
        PorteReportUtils.reportRealName(2, 2, 1)
    }

    fun rebindRealNameFailed() {
        PorteReportUtils.reportRealName(2, 2, 2)
        PorteReportUtils.reportLoginFinish(false)
    }
}
