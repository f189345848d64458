/*
 * Launches the real-name rebind page through the custom web handler after registering two bridges,
 * and reports back through three paths: a "resultCallback" JS bridge with the page's result, a
 * VerifyCallbackBridge callback for ticket verification failures, and a close-button listener. A
 * successful "realName" result is decoded from JSON, applied to the current account and saved only
 * when its mid matches, and then the web view is closed. Page errors and verification errors also
 * go to the login flow error listener.
 */
package com.landaren.platform.account.sdk.login.realname

import android.app.Activity
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.login.LoginManager
import com.landaren.platform.account.sdk.ui.DefaultWebEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper
import com.landaren.platform.account.sdk.webview.js.IWebNotifyCallback
import com.landaren.platform.account.sdk.webview.js.JsFactory
import com.landaren.platform.account.sdk.risk.web.VerifyCallbackBridge
import com.landaren.platform.account.sdk.webview.js.WebNotifyBridge
import com.landaren.platform.account.sdk.webview.js.WebNotifyData
import com.landaren.platform.utilities.JsonHelper

object RealNameWebHelper {

    /**
     * Opens the real-name rebind page. If no web handler is set, it returns at once: nothing is
     * registered and the callback gets -20041, as when the page is closed.
     */
    fun openWeb(activity: Activity, callback: ICommonCallback?, actionTicket: String? = null) {
        val webHandler = PorteCustomUIHelper.webHandler ?: run {
            callback?.onFailed(-20041, "")
            return
        }
        val notifyCallback = object : IWebNotifyCallback {
            override fun onNotify(data: WebNotifyData) {
                // Notifications of any other type are ignored and leave the bridge registered, so
                // a later realName result is still handled.
                if (data.type != "realName") {
                    return
                }
                if (data.code == 0) {
                    // Unregistered on success only: after a failure the page stays open for a
                    // retry, and its later result still arrives here.
                    PorteWebViewHelper.unRegisterJSBridge()
                    RealNameTracking.rebindRealNameSucceed()
                    // A null responseData is parsed as an empty string; if entity comes back null,
                    // the mid compared below is null, so the account is updated only when its own
                    // mid is null too.
                    val entity =
                        JsonHelper.fromJSON(data.responseData ?: "", RealNameEntity::class.java)
                    val account = PorteAccountManager.getCurrentAccount()
                    // Only apply the result if it belongs to the account currently logged in
                    if (account != null && account.mid == entity?.userInfoEntity?.mid) {
                        account.update(
                            entity?.needRealPerson,
                            entity?.loginTicket,
                            entity?.tokenEntity,
                            entity?.userInfoEntity
                        )
                        PorteAccountManager.saveAccount(account)
                        callback?.onSuccess()
                    } else {
                        // On a mismatch the caller's callback gets neither onSuccess nor onFailed;
                        // only this alarm, carrying both mids, records the outcome.
                        PorteH5logUtils.alarm(
                            "realname",
                            "rebind_real_name",
                            -1,
                            "response data error",
                            hashMapOf(
                                "current_account" to account?.mid,
                                "response_account" to entity?.userInfoEntity?.mid
                            )
                        )
                    }
                    // Runs after both branches of the mid check, so the page closes on any code 0
                    // result, matched or not.
                    PorteWebViewHelper.webCallClose()
                } else {
                    // A non-zero code goes only to the error listener: the caller's callback is
                    // not invoked and the bridge stays registered.
                    LoginManager.getLoginFlowErrorListener()?.onRealNameVerifyError(
                        data.code,
                        data.message ?: ""
                    )
                }
            }
        }

        JsFactory.register(
            "resultCallback",
            WebNotifyBridge(notifyCallback)
        )

        VerifyCallbackBridge.registerCallback(object : VerifyCallbackBridge.IWebVerifyCallback {
            override fun onSuccess() {
            }

            // Unlike page errors, a verification failure reaches the caller's callback as well as
            // the error listener and an alarm.
            override fun onFailed(code: Int, msg: String) {
                LoginManager.getLoginFlowErrorListener()?.onRealNameVerifyError(code, msg)
                PorteH5logUtils.alarm(
                    "realname",
                    "rebind_real_name",
                    -1,
                    "ticket verify error",
                    hashMapOf("code" to code)
                )
                callback?.onFailed(code, msg)
            }

        })
        webHandler.invoke(activity, getUrl(actionTicket), false, object : DefaultWebEventListener() {
            override fun onCloseButtonClick() {
                super.onCloseButtonClick()
                // A button close is tracked as a failed rebind and sent to the callback as -20041,
                // after super's default handling.
                RealNameTracking.rebindRealNameFailed()
                callback?.onFailed(
                    -20041,
                    ""
                )
            }
        })
    }

    /**
     * Joins PorteInfo values as they are, without URL encoding, and puts the #/rebind/realname
     * fragment last. A null or empty ticket gives
     * base?client_type=..&game_biz=..&app_id=..&app_version=..#/rebind/realname, while ticket
     * "abc" puts action_type=update_realname&action_ticket=abc before client_type.
     */
    private fun getUrl(actionTicket: String?): String {
        if (actionTicket.isNullOrEmpty()) {
            return PorteInfo.webPlatBaseUrl +
                    "?client_type=" + PorteInfo.clientType +
                    "&game_biz=" + PorteInfo.gameBiz +
                    "&app_id=" + PorteInfo.appId +
                    "&app_version=" + PorteInfo.appVersion +
                    "#/rebind/realname"

        } else {
            return PorteInfo.webPlatBaseUrl +
                    "?action_type=update_realname" +
                    "&action_ticket=${actionTicket}" +
                    "&client_type=" + PorteInfo.clientType +
                    "&game_biz=" + PorteInfo.gameBiz +
                    "&app_id=" + PorteInfo.appId +
                    "&app_version=" + PorteInfo.appVersion +
                    "#/rebind/realname"
        }

    }
}
