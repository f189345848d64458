/*
 * Opens the SDK's web pages through an externally supplied web handler and prepares WebViews for
 * them. Every open method gets PorteCustomUIHelper.webHandler first; when it is null, no page is
 * shown. Native calls from a page go through named bridges: registerJSBridge puts them into
 * JsFactory and unRegisterJSBridge takes them out, including the "resultCallback" bridge that the
 * find-password flow adds. Close listeners share one list, and webCallClose notifies them newest
 * first. The find-password success paths call webCallClose after they pass the account name to the
 * caller.
 */
package com.landaren.platform.account.sdk.webview

import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.ILoginFindPasswordCallback
import com.landaren.platform.account.sdk.login.realperson.web.GetRealnameInfoBridge
import com.landaren.platform.account.sdk.login.realperson.web.RealPersonBridge
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.risk.web.VerifyCallbackBridge
import com.landaren.platform.account.sdk.ui.DefaultWebEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import com.landaren.platform.account.sdk.utils.Tools
import com.landaren.platform.account.sdk.webview.js.BackConfirmBridge
import com.landaren.platform.account.sdk.webview.js.CloseAllBridge
import com.landaren.platform.account.sdk.webview.js.CloseBridge
import com.landaren.platform.account.sdk.webview.js.GetActionTicketBridge
import com.landaren.platform.account.sdk.webview.js.GetCookieInfoBridge
import com.landaren.platform.account.sdk.webview.js.GetDeviceFpBridge
import com.landaren.platform.account.sdk.webview.js.IWebNotifyCallback
import com.landaren.platform.account.sdk.webview.js.JsFactory
import com.landaren.platform.account.sdk.webview.js.PorteJsBridge
import com.landaren.platform.account.sdk.webview.js.RequestPermissionBridge
import com.landaren.platform.account.sdk.webview.js.ShowToastBridge
import com.landaren.platform.account.sdk.webview.js.ToWebviewBridge
import com.landaren.platform.account.sdk.webview.js.WebNotifyBridge
import com.landaren.platform.account.sdk.webview.js.WebNotifyData
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

internal object PorteWebViewHelper {

    /**
     * Holds close listeners in registration order; webCallClose walks it from the end, and the
     * copy-on-write list lets add and remove run alongside that walk.
     */
    private val closeCallbackList = CopyOnWriteArrayList<IWebJSCallback>()

    /**
     * 注册页面关闭时调用的 callback
     */
    internal fun registerJSCloseCallback(callback: IWebJSCallback) {

        try {
            // Duplicates are kept, so a callback registered twice is notified twice.
            closeCallbackList.add(callback)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.stackTraceToString())
        }
    }

    internal fun unRegisterJSCloseCallback(callback: IWebJSCallback) {

        try {
            // Drops only the first matching entry; a callback that was never registered leaves the
            // list unchanged.
            closeCallbackList.remove(callback)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.stackTraceToString())
        }
    }

    /**
     * 从最后注册的开始，依次通知所有关闭 callback
     */
    internal fun webCallClose(interrupt: Boolean = false) {

        try {
            // With A registered before B, B.onClose runs before A.onClose, and both get the same
            // interrupt flag. An exception from a listener ends the loop and is reported as a
            // warning.
            for (listIndex in closeCallbackList.size - 1 downTo 0) {
                closeCallbackList[listIndex]?.onClose(interrupt)
            }
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.stackTraceToString())
        }
    }

    fun openMultiWebView(context: Context, url: String) {

        // Without an installed handler the call returns silently.
        val openWeb = PorteCustomUIHelper.webHandler ?: return

        // Only this opener passes true to DefaultWebEventListener; the other openers use its
        // no-argument constructor.
        openWeb(context, url, false, DefaultWebEventListener(true))
    }

    fun openAgreementWeb(context: Context, url: String) {

        val openWeb = PorteCustomUIHelper.webHandler ?: return

        openWeb(context, url, false, DefaultWebEventListener())
    }

    fun openCommonProblemWeb(context: Context) {

        val openWeb = PorteCustomUIHelper.webHandler ?: return

        openWeb(context, PorteInfo.commonProblemUrl, false, DefaultWebEventListener())
    }

    fun openFindPasswordWeb(
        context: Context,
        callback: ILoginFindPasswordCallback?,
        account: String? = ""
    ) {
        // Reported before the handler check, so a start is recorded even when no page opens.
        PorteReportUtils.reportFindPasswordStart()

        // With no web handler nothing opens, and the callback gets onClosed, as when the page is
        // closed.
        val openWeb = PorteCustomUIHelper.webHandler ?: run {
            callback?.onClosed()
            return
        }

        // succ_back_type and fail_back_type are the percent-encoded form of "resultCallback:find".
        // This names the bridge registered below and the "find" type that the notify callback
        // matches on.
        var url = PorteInfo.webPlatBaseUrl +
            "?client_type=${PorteInfo.clientType}" +
            "&game_biz=${PorteInfo.gameBiz}" +
            "&app_id=${PorteInfo.appId}" +
            "&app_version=${PorteInfo.appVersion}" +
            "&layout=2" +
            "&succ_back_type=resultCallback%3Afind" +
            "&fail_back_type=resultCallback%3Afind"

        // The hash route comes after the query, so the page router reads the account parameter
        // from inside the fragment. With account "abc" the URL ends in
        // "#/account/find?&account=abc". The account is percent-encoded before it is appended.
        url += "#/account/find"

        // A null or empty account leaves the URL ending in "#/account/find".
        if (!account.isNullOrEmpty()) {
            url += "?&account=${Uri.encode(account)}"
        }

        // Success through the web client reports success, removes the bridges, passes the username
        // (empty if null) and closes every registered page. The password argument is ignored.
        val webClient: ForgetPwdWebClient =
            object : ForgetPwdWebClient() {
                override fun onSuccess(username: String?, password: String?) {
                    PorteReportUtils.reportFindPasswordSucceed()
                    unRegisterJSBridge()
                    callback?.onSuccess(username ?: "")
                    webCallClose()
                }
            }

        // Handles results the page sends through "resultCallback"; any type other than "find" is
        // ignored.
        val webNotifyCallback =
            object : IWebNotifyCallback {
                override fun onNotify(data: WebNotifyData) {
                    var accountName = ""
                    when (data.type) {
                        "find" -> {
                            // The bridges are removed and webCallClose runs for every "find"
                            // result. Only code 0 reports success and calls onSuccess.
                            unRegisterJSBridge()
                            if (data.code == 0) {
                                try {
                                    // A response of {"data":{"account":"abc"}} gives "abc", and a
                                    // missing data or account field gives "". Malformed JSON is
                                    // sent to alarm and leaves accountName as "", but success is
                                    // still reported.
                                    accountName = data.responseData?.let { JSONObject(it) }
                                        ?.optJSONObject("data")
                                        ?.optString("account") ?: ""
                                } catch (e: Exception) {
                                    PorteH5logUtils.alarm("login",
                                        "find_pwd",
                                        -1,
                                        e.message ?: "")
                                }

                                PorteReportUtils.reportFindPasswordSucceed()
                                callback?.onSuccess(accountName ?: "")
                            }
                            PorteWebViewHelper.webCallClose()
                        }
                    }
                }
            }

        // Registered before the page opens so the page's result call can reach it;
        // unRegisterJSBridge removes it by name.
        JsFactory.register(
            "resultCallback", WebNotifyBridge(webNotifyCallback)
        )

        openWeb(context,
            url,
            false,
            object : DefaultWebEventListener() {
                // The default close handling runs first, then the caller is told the page closed,
                // and the flow is reported as failed.
                override fun onCloseButtonClick() {
                    super.onCloseButtonClick()

                    callback?.onClosed()

                    PorteReportUtils.reportFindPasswordFailed()
                }

                // Supplies the ForgetPwdWebClient above, so its onSuccess can fire for this page.
                override fun getWebViewClient(): PorteBaseWebClient {
                    return webClient
                }
            })
    }

    fun openAccountAppealWeb(context: Context) {

        val openWeb = PorteCustomUIHelper.webHandler ?: return

        openWeb(context, PorteInfo.accountAppealUrl, false, DefaultWebEventListener())
    }

    /**
     * Settings are applied before the bridge object is exposed to page scripts under the given
     * global name. The same WebView is returned.
     */
    fun initWebView(webView: WebView): WebView {
        initWebSettings(webView)
        webView.addJavascriptInterface(PorteJsBridge(webView, Tools.findActivity(webView.context), false),
            "MiHoYoSDKInvoke")
        return webView
    }

    private fun initWebSettings(webView: WebView?) {

        webView?.overScrollMode = View.OVER_SCROLL_NEVER

        // The existing user agent is read first, so the SDK tag is appended to it rather than
        // replacing it.
        val ua = webView?.settings?.userAgentString

        webView?.settings?.userAgentString =
            "$ua miHoYoLogin/2.25.0"
        webView?.settings?.run {

            javaScriptEnabled = true

            // 设置支持 viewport 属性
            useWideViewPort = true
            // 设置初始化缩放比例
            loadWithOverviewMode = true

            blockNetworkImage = false
            useWideViewPort = true
            loadWithOverviewMode = true
            saveFormData = true
            savePassword = true
        }
        // CookieManager is process-wide, so this applies to every WebView in the app.
        CookieManager.getInstance().setAcceptCookie(true)
        webView?.settings?.run {

            //设置 WebView 是否支持多窗口。默认false
            setSupportMultipleWindows(true)
            //设置启用或禁用 WebView 的数据库存储 API。默认false
            databaseEnabled = true
            //设置 Geolocation API 是否在此 WebView 中启用。默认情况下，Geolocation API 处于启用状态。
            setGeolocationEnabled(true)
            //	设置 WebView 是否允许文件访问
            allowFileAccess = true
            //	设置启用或禁用 WebView 的 DOM 存储 API。默认false
            domStorageEnabled = true
            //启用或禁用 WebView 中的插件
            pluginState = WebSettings.PluginState.ON_DEMAND

            cacheMode = WebSettings.LOAD_DEFAULT

            builtInZoomControls = true
            displayZoomControls = false

            // Pages loaded from file URLs get no access to other file URLs or to other origins.
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false

            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

            mediaPlaybackRequiresUserGesture = false

            // A fixed 100 percent text zoom keeps the page layout independent of the system font
            // size.
            textZoom = 100

            // Pages served over HTTPS do not load HTTP subresources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
    }

    internal fun registerJSBridge(context: Context) {
        // Clears any back-confirm method left from an earlier page before the bridges are
        // installed.
        PorteJsBridge.backConfirmMethod = ""
        JsFactory.register("getCookieInfo", GetCookieInfoBridge())
        JsFactory.register("toWebview", ToWebviewBridge(context))
        JsFactory.register("getActionTicket", GetActionTicketBridge())
        JsFactory.register("showToast", ShowToastBridge())
        JsFactory.register("closeWeb", CloseAllBridge())
        JsFactory.register("close", CloseBridge())
        JsFactory.register("startRealPersonValidationByToken", RealPersonBridge(context))
        JsFactory.register("verifyCallback", VerifyCallbackBridge())
        JsFactory.register("backConfirm", BackConfirmBridge())
        JsFactory.register("getDeviceFp", GetDeviceFpBridge())
        JsFactory.register("getRealnameInfo", GetRealnameInfoBridge())
        // requestPermission is registered only when an Activity is found from the context.
        Tools.findActivity(context)?.let {
            JsFactory.register("requestPermission", RequestPermissionBridge(it))
        }
    }

    internal fun unRegisterJSBridge() {
        // Removes every name registered above plus "resultCallback", so both the general flow and
        // the find-password flow are cleared.
        PorteJsBridge.backConfirmMethod = ""
        JsFactory.remove("getCookieInfo")
        JsFactory.remove("toWebview")
        JsFactory.remove("getActionTicket")
        JsFactory.remove("showToast")
        JsFactory.remove("closeWeb")
        JsFactory.remove("close")
        JsFactory.remove("startRealPersonValidationByToken")
        JsFactory.remove("verifyCallback")
        JsFactory.remove("resultCallback")
        JsFactory.remove("backConfirm")
        JsFactory.remove("getDeviceFp")
        JsFactory.remove("getRealnameInfo")
        JsFactory.remove("requestPermission")
    }

    /**
     * Each entry gets a root path, the passport.example domain and a lifetime of 31536000 seconds
     * (365 days). For example, "a=1" is stored as "a=1; Path=/; Domain=passport.example;
     * Max-Age=31536000". flush then writes the store to disk.
     */
    internal fun syncCookies(url: String, cookieList: List<String>) {

        with(CookieManager.getInstance()) {

            setAcceptCookie(true)
            cookieList.forEach {
                setCookie(url, "$it; Path=/; Domain=passport.example; Max-Age=31536000")
            }

            flush()
        }
    }

}
