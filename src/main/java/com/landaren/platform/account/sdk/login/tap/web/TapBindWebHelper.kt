/*
 * Runs the bind web page flow and hands its outcome to a single stored ITapBindWebCallback.
 * openWeb keeps the callback, registers TapBindJSBridge as bindThirdCallback and opens the page
 * through the custom web handler, then reports the open. The page's result arrives through the
 * bridge at callbackSuccess or callbackFailed, and the close button sends a cancel instead. Each
 * of these paths releases the bridge and the stored callback.
 */
package com.landaren.platform.account.sdk.login.tap.web

import android.app.Activity
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.login.tap.PorteTapLoginErrorCode
import com.landaren.platform.account.sdk.ui.DefaultWebEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper
import com.landaren.platform.account.sdk.webview.js.JsFactory

internal object TapBindWebHelper {
    private const val JSBRIDGE_TAP_BIND_PHONE = "bindThirdCallback"
    /**
     * Set by openWeb and read by callbackSuccess, callbackFailed and the close listener. Each of
     * those three clears it after use, so a late second outcome finds null and is dropped.
     */
    private var tapBindCallback: ITapBindWebCallback? = null

    fun openWeb(activity: Activity, ticket: String, callback: ITapBindWebCallback) {
        // Without a web handler nothing is registered or stored, and the callback gets the cancel
        // code -22008, as when the page is closed.
        PorteCustomUIHelper.webHandler ?: run {
            callback.onCancel(PorteTapLoginErrorCode.TAP_BIND_WEB_CANCEL)
            return
        }

        // A later openWeb overwrites this, so only the latest caller gets an outcome.
        tapBindCallback = callback
        // 注册 jsb 通道
        JsFactory.register(JSBRIDGE_TAP_BIND_PHONE, TapBindJSBridge())
        // 弹出绑定web页
        PorteCustomUIHelper.webHandler?.invoke(activity, getUrl(ticket), true, object :
            DefaultWebEventListener() {
            override fun onCloseButtonClick(){
                super.onCloseButtonClick()
                tapBindCallback?.onCancel(PorteTapLoginErrorCode.TAP_BIND_WEB_CANCEL)
                TapLoginReport.reportTapLoginCloseBindWeb()
                JsFactory.remove(JSBRIDGE_TAP_BIND_PHONE)
                tapBindCallback = null
            }
        })
        TapLoginReport.reportTapLoginOpenBindWeb()
    }

    fun callbackSuccess() {
        PorteWebViewHelper.unRegisterJSBridge()
        tapBindCallback?.onSuccess()
        tapBindCallback = null
    }

    fun callbackFailed(code: Int) {
        PorteWebViewHelper.unRegisterJSBridge()
        tapBindCallback?.onFailed(code)
        tapBindCallback = null
    }

    private fun getUrl(ticket: String): String {
        val builder = StringBuilder()
        builder.apply {
            // Yields base?action_ticket=…&client_type=…&game_biz=…&app_id=…&app_version=… with the
            // #/bind/third route after the query, each value inserted exactly as given.
            append(PorteInfo.webPlatBaseUrl).append("?")
                .append("action_ticket=").append(ticket).append("&")
                .append("client_type=").append(PorteInfo.clientType).append("&")
                .append("game_biz=").append(PorteInfo.gameBiz).append("&")
                .append("app_id=").append(PorteInfo.appId).append("&")
                .append("app_version=").append(PorteInfo.appVersion)
                .append("#/bind/third")
        }
        return builder.toString()
    }
}
