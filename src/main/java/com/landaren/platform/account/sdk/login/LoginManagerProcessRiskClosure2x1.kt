/*
 * Listens to a dialog's two buttons during risk handling. The negative button cancels the login.
 * The positive one opens the find-password web page for loginName, and what happens there decides
 * the result. A success there becomes a failure with code -20022 and the returned user name. A
 * close there becomes the same cancel as the dialog. Every path reports a failed login finish.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ILoginFindPasswordCallback
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.ui.IPorteDialogEventListener
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper

class LoginManagerProcessRiskClosure2x1 internal constructor(
    private val cancelAction: ((Int) -> Unit)?,
    private val activity: Activity,
    private val loginName: String,
    private val failedAction: (Int, String) -> Unit
) : IPorteDialogEventListener {
    override fun onNegativeButtonClick() {
        cancelAction?.invoke(-20037)
        PorteReportUtils.reportLoginFinish(false)
        // The stage and msg values tell this dialog cancel apart from the web-page cancel logged
        // below.
        PorteH5logUtils.report(
            "risk",
            "protective_ban",
            hashMapOf(
                "stage" to "cancel",
                "msg" to "cancel in dialog"
            )
        )
    }

    override fun onPositiveButtonClick() {
        // 打开忘记密码页面
        PorteWebViewHelper.openFindPasswordWeb(
            activity,
            object : ILoginFindPasswordCallback {
                override fun onSuccess(userName: String?) {
                    // A null user name is sent as an empty string, because failedAction takes a
                    // non-null String.
                    failedAction(-20022, userName ?: "")
                    PorteReportUtils.reportLoginFinish(false)
                }

                override fun onClosed() {
                    cancelAction?.invoke(-20037)
                    PorteReportUtils.reportLoginFinish(false)
                    PorteH5logUtils.report(
                        "risk",
                        "protective_ban",
                        hashMapOf(
                            "stage" to "cancel",
                            "msg" to "cancel in web"
                        )
                    )
                }
            },
            loginName
        )
    }
}
