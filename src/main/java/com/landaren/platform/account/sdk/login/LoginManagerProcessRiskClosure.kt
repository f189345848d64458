/*
 * Turns the risk-verification callback into three lambdas supplied by the caller: success forwards
 * the verified login entity, while failure and cancellation each end the login attempt with a
 * failed finish report.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.risk.ICheckRiskVerifiedCallback

class LoginManagerProcessRiskClosure internal constructor(
    private val passedAction: (LoginEntity) -> Unit,
    private val failedAction: (Int, String) -> Unit,
    private val cancelAction: ((Int) -> Unit)?
) : ICheckRiskVerifiedCallback {
    override fun onSuccess(entity: LoginEntity) {
        passedAction(entity)
    }

    override fun onFailed(code: Int, msg: String) {
        failedAction(code, msg)
        PorteReportUtils.reportLoginFinish(false)
    }

    override fun onCancel() {
        // Cancellation passes the fixed code -20034; with no cancel lambda, only the report runs.
        cancelAction?.invoke(-20034)
        PorteReportUtils.reportLoginFinish(false)
    }
}
