/*
 * Receives the auth-verify result that the web page sends as JSON and forwards it on the main
 * thread, first to an optional registered IWebVerifyCallback and then to RiskWebHelper. It then
 * reports, logs and closes the page. The listener lives in the companion object, so every instance
 * shares it, and it stays set until registerCallback replaces it or is called with null.
 */
package com.landaren.platform.account.sdk.risk.web

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.landaren.platform.account.sdk.constant.RiskReportStage
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper
import com.landaren.platform.account.sdk.webview.js.BaseCallbackBridge
import org.json.JSONObject

/**
 * 接收认证结果回调
 */
internal class VerifyCallbackBridge : BaseCallbackBridge() {

    /**
     * A page other than the risk page (the real-name page) hears the verify result here too.
     */
    interface IWebVerifyCallback {
        fun onSuccess()
        fun onFailed(code: Int, msg: String)
    }

    companion object {
        private var webVerifyCallback: IWebVerifyCallback? = null

        fun registerCallback(callback: IWebVerifyCallback?) {
            webVerifyCallback = callback
        }
    }

    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {

        // A missing, empty or non-numeric retcode becomes -1. For example, "0" gives 0, "abc"
        // gives -1, and null data gives -1 with an empty message.
        val retcode = data?.optString("retcode")
        val msg = data?.optString("message")
        val code = if (retcode.isNullOrEmpty()) {
            -1
        } else {
            retcode.toIntOrNull() ?: -1
        }
        // Posting to the main looper runs the callbacks and the page close on the main thread,
        // whatever thread calls invoke.
        Handler(Looper.getMainLooper()).post {
            when (code) {
                0 -> {
                    // The registered listener hears the result before RiskWebHelper notifies its
                    // own caller and clears it.
                    webVerifyCallback?.onSuccess()
                    RiskWebHelper.callbackSuccess()
                    PorteReportUtils.reportRiskVerify(RiskReportStage.SUCCEED.stage)
                    PorteH5logUtils.report(
                        "risk",
                        "risk_web",
                        hashMapOf(
                            "risk_type" to "auth_verify",
                            "result" to "success"
                        )
                    )
                }

                else -> {
                    webVerifyCallback?.onFailed(code, msg ?: "")
                    RiskWebHelper.callbackFailed(code, msg ?: "")
                    PorteReportUtils.reportRiskVerify(RiskReportStage.FAILED.stage)
                    PorteH5logUtils.report(
                        "risk",
                        "risk_web",
                        hashMapOf(
                            "risk_type" to "auth_verify",
                            "result" to "failed, code:${code} msg:${msg}"
                        )
                    )
                }
            }
            // Runs after both branches, so the page closes on success and on failure alike.
            PorteWebViewHelper.webCallClose()
        }
    }
}
