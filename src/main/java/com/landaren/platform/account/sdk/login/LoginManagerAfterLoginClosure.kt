/*
 * Runs after a successful login. It hands the current account to the optional callback, then
 * reports that login finished.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.report.PorteReportUtils

/**
 * 登录成功后回调
 */
internal class LoginManagerAfterLoginClosure(
    private val callback: ILoginCallback?
) : () -> Unit {
    override fun invoke() {
        callback?.onSuccess(PorteAccountManager.getCurrentAccount())
        // Runs even when no callback was given.
        PorteReportUtils.reportLoginFinish(true)
    }
}
