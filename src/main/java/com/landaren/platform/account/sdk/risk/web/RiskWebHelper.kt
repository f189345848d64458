/*
 * Opens the risk-verification web pages and turns what happens on them into one call on an
 * IRiskVerifyCallback. openAuthWeb and openBindMobileWeb only build a URL from the ticket and
 * PorteInfo fields. openWeb then registers a JS bridge for bind-mobile results, stores the caller
 * in the shared verifyCallback slot and hands the URL to the configured web handler. The outcome
 * arrives through callbackSuccess or callbackFailed, called from that bridge or from
 * VerifyCallbackBridge, or as a cancel from the close button, and each of these paths empties the
 * slot.
 */
package com.landaren.platform.account.sdk.risk.web

import android.app.Activity
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.constant.RiskReportStage
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.risk.IRiskVerifyCallback
import com.landaren.platform.account.sdk.risk.RiskError
import com.landaren.platform.account.sdk.risk.RiskStage
import com.landaren.platform.account.sdk.ui.DefaultWebEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper
import com.landaren.platform.account.sdk.webview.js.IWebNotifyCallback
import com.landaren.platform.account.sdk.webview.js.JsFactory
import com.landaren.platform.account.sdk.webview.js.WebNotifyBridge
import com.landaren.platform.account.sdk.webview.js.WebNotifyData
import java.net.URLEncoder

/**
 * 使用Web加载插件，成功回调结果
 */
internal object RiskWebHelper {

    /**
     * Holds one pending caller at a time: opening another page replaces it, and it goes back to
     * null after success, failure or cancel.
     */
    private var verifyCallback: IRiskVerifyCallback? = null

    /**
     * 打开认证插件
     */
    fun openAuthWeb(activity: Activity, ticket: String, callback: IRiskVerifyCallback) {
        openWeb(activity, getAuthUrl(ticket), callback)
    }

    /**
     * 打开绑定手机页面
     */
    fun openBindMobileWeb(activity: Activity, ticket: String, callback: IRiskVerifyCallback) {
        openWeb(activity, getBindPhoneUrl(ticket), callback)
    }

    private fun openWeb(activity: Activity, url: String, callback: IRiskVerifyCallback) {
        // With no web handler configured the callback gets a cancel at once and is never stored.
        val webHandler = PorteCustomUIHelper.webHandler ?: run {
            callback.onCancel(RiskError.WEB_CANCEL.type)
            return
        }

        // Acts only on notifications of type "bindMobile", and any other type leaves the page
        // open. Code 0 means success, and any other code is passed on as the failure code with the
        // message, or with an empty string when the message is null.
        JsFactory.register("resultCallback", WebNotifyBridge(object : IWebNotifyCallback {
            override fun onNotify(data: WebNotifyData) {
                when (data.type) {
                    "bindMobile" -> {
                        if (data.code == 0) {
                            callbackSuccess()
                            PorteReportUtils.reportRiskVerify(RiskReportStage.SUCCEED.stage)
                            PorteH5logUtils.report(
                                "risk",
                                "risk_web",
                                hashMapOf(
                                    "risk_type" to "bind_mobile",
                                    "result" to "success"
                                )
                            )
                        } else {
                            callbackFailed(data.code, data.message ?: "")
                            PorteReportUtils.reportRiskVerify(RiskReportStage.FAILED.stage)
                            PorteH5logUtils.report(
                                "risk",
                                "risk_web",
                                hashMapOf(
                                    "risk_type" to "bind_mobile",
                                    "result" to "failed, code:${data.code} msg:${data.message}"
                                )
                            )
                        }
                        PorteWebViewHelper.webCallClose()
                    }
                }
            }
        }))

        // Set before the page opens because the bridge and the close listener read this field, not
        // the parameter.
        verifyCallback = callback

        webHandler.invoke(activity, url, false, object : DefaultWebEventListener() {

            // Cancels with WEB_CANCEL and clears the slot, so a result that arrives afterwards
            // finds no callback.
            override fun onCloseButtonClick() {
                super.onCloseButtonClick()
                verifyCallback?.onCancel(RiskError.WEB_CANCEL.type)
                PorteReportUtils.reportRiskVerify(RiskReportStage.CLOSE_VIEW.stage)
                verifyCallback = null
                PorteH5logUtils.report(
                    "risk",
                    "risk_web",
                    hashMapOf("result" to "cancel")
                )
            }
        })
        // Read through the field, so the stage change is skipped if the slot was already cleared
        // by the time invoke returns.
        verifyCallback?.onStageChange(RiskStage.WEB_VERIFY_START)
        PorteReportUtils.reportRiskVerify(RiskReportStage.OPEN_VIEW.stage)
    }

    /**
     * Unregisters the JS bridge before notifying, then clears the slot, so a second success or
     * failure call reaches no one.
     */
    fun callbackSuccess() {
        PorteWebViewHelper.unRegisterJSBridge()
        verifyCallback?.onSuccess()
        verifyCallback = null
    }

    /**
     * Same order as callbackSuccess: unregister the bridge, pass on the code and message, then
     * clear the slot.
     */
    fun callbackFailed(code: Int, msg: String) {
        PorteWebViewHelper.unRegisterJSBridge()
        verifyCallback?.onFailed(code, msg)
        verifyCallback = null
    }

    private fun getAuthUrl(ticket: String): String {
        return "${PorteInfo.webPlatBaseUrl}?action_ticket=${ticket}&action_type=verify_for_component&client_type=${PorteInfo.clientType}&game_biz=${PorteInfo.gameBiz}&app_id=${PorteInfo.appId}&app_version=${PorteInfo.appVersion}#/security-verification"
    }

    private fun getBindPhoneUrl(ticket: String): String {
        // Builds the bind-mobile page URL first, with flow=login_risky and the #/bind/mobile
        // route, so that it can be carried inside the outer URL.
        val redirectUrl = "${PorteInfo.webPlatBaseUrl}?action_ticket=${ticket}&action_type=bind_mobile_for_component&flow=login_risky&client_type=${PorteInfo.clientType}&game_biz=${PorteInfo.gameBiz}&app_id=${PorteInfo.appId}&app_version=${PorteInfo.appVersion}#/bind/mobile"
        // Encoding stops the inner ?, & and # from splitting the outer query; for example
        // "&app_id=" becomes "%26app_id%3D".
        val redirectUrl_encode = URLEncoder.encode(redirectUrl, "utf-8")

        // The outer page opens on the security-verification route and receives the bind page as
        // redirect_url.
        return "${PorteInfo.webPlatBaseUrl}?action_ticket=${ticket}&action_type=bind_mobile_for_component&client_type=${PorteInfo.clientType}&game_biz=${PorteInfo.gameBiz}&app_id=${PorteInfo.appId}&app_version=${PorteInfo.appVersion}&redirect_url=${redirectUrl_encode}#/security-verification"
    }
}
