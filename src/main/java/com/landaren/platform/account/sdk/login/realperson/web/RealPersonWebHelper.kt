/*
 * Opens the real-person verification web page and reports its outcome to an
 * IPorteRealPersonCallback. Before opening the page, it registers a resultCallback bridge whose
 * notify handler ignores every type except realPerson. Code 0 records success, refreshes and saves
 * the current account, and calls onSuccess; code 1 records failure and calls onSkip; both
 * unregister the JS bridge. Every realPerson notify then asks the web view to close, and pressing
 * the page's close button records failure and reports -20041 through onFailed.
 */
package com.landaren.platform.account.sdk.login.realperson.web

import android.app.Activity
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.login.realperson.IPorteRealPersonCallback
import com.landaren.platform.account.sdk.login.realperson.RealPersonTracking
import com.landaren.platform.account.sdk.ui.DefaultWebEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper
import com.landaren.platform.account.sdk.webview.js.IWebNotifyCallback
import com.landaren.platform.account.sdk.webview.js.JsFactory
import com.landaren.platform.account.sdk.webview.js.WebNotifyBridge
import com.landaren.platform.account.sdk.webview.js.WebNotifyData

/**
 * 打开实名检测的web
 */
object RealPersonWebHelper {

    /**
     * 通过web进行实名检测
     */
    fun openWeb(activity: Activity, verifyType: String, callback: IPorteRealPersonCallback?) {
        openUrl(formatUrl(verifyType), activity, callback)
    }

    /**
     * 通过web进行实名检测，带action_type和scene_type参数
     */
    fun openWeb(activity: Activity, actionType: String, sceneType: String?, callback: IPorteRealPersonCallback?) {
        // Used when the page supplies action_type; scene_type is added to the query only when it
        // is non-empty.
        openUrl(formatUrlNew(actionType, sceneType), activity, callback)
    }

    private fun openUrl(url: String, activity: Activity, callback: IPorteRealPersonCallback?) {
        // Tracking start is recorded before the handler check, so a missing web handler still
        // counts as a started attempt.
        RealPersonTracking.realPersonStart()
        //首先需要注入一个接收notify的bridge
        // Without a web handler nothing opens, and the callback gets -20041, as when the page is
        // closed.
        val webHandler = PorteCustomUIHelper.webHandler ?: run {
            callback?.onFailed(-20041, "")
            return
        }
        // The bridge is registered before the page is opened, so the handler exists by the time
        // the page can send a notify.
        JsFactory.register("resultCallback", WebNotifyBridge(object :
            IWebNotifyCallback {
            override fun onNotify(data: WebNotifyData) {
                if (data.type != "realPerson") {
                    return
                }
                // Codes other than 0 and 1 invoke no callback and leave the bridge registered, but
                // still fall through to the close call below.
                when(data.code) {
                    0 -> {
                        //成功上报
                        RealPersonTracking.realPersonSucceed()

                        //更新并保存当前账号
                        val account = PorteAccountManager.getCurrentAccount()
                        if (account != null) {
                            account.update(false)
                            PorteAccountManager.saveAccount(account)
                        }

                        PorteWebViewHelper.unRegisterJSBridge()
                        callback?.onSuccess(data.actionType, data.actionTicket)
                    }
                    1 -> {
                        //失败
                        RealPersonTracking.realPersonFailed()
                        PorteWebViewHelper.unRegisterJSBridge()
                        callback?.onSkip()
                    }
                }
                PorteWebViewHelper.webCallClose()
            }
        }))
        //然后打开web
        webHandler.invoke(activity, url, false, object : DefaultWebEventListener() {
            override fun onCloseButtonClick() {
                super.onCloseButtonClick()
                //取消上报
                RealPersonTracking.realPersonFailed()
                callback?.onFailed(-20041, "")
            }
        })
    }

    private fun formatUrl(verifyType: String): String {
        // Example: with verifyType face the query ends in &verify_type=face, followed by the
        // #/verify/realperson fragment.
        return "${PorteInfo.webPlatBaseUrl}?client_type=${PorteInfo.clientType}&game_biz=${PorteInfo.gameBiz}" +
                "&app_id=${PorteInfo.appId}&app_version=${PorteInfo.appVersion}&verify_type=${verifyType}#/verify/realperson"
    }

    private fun formatUrlNew(actionType: String, sceneType: String?): String {
        // Example: actionType bind with a null or empty sceneType gives &action_type=bind; with
        // sceneType login it gives &action_type=bind&scene_type=login.
        var param = if (sceneType.isNullOrEmpty()) {
            "&action_type=${actionType}"
        } else {
            "&action_type=${actionType}&scene_type=${sceneType}"
        }
        return "${PorteInfo.webPlatBaseUrl}?client_type=${PorteInfo.clientType}&game_biz=${PorteInfo.gameBiz}" +
                "&app_id=${PorteInfo.appId}&app_version=${PorteInfo.appVersion}${param}#/verify/realperson"
    }
}
