/*
 * Shows an announcement web page in a full-screen dialog and keeps the WebView hidden until both
 * the page-finished and progress signals have arrived, then reveals it. A Runnable on the main
 * handler runs as a three-step timer. It shows a spinner after a short wait, reveals the page if
 * it is ready, and otherwise gives up after a long wait. The WebView client restarts that timer
 * for each new URL, and its error callbacks end the dialog early and report failure through
 * invokeCallback. The page talks back through custom-scheme navigations and registered JS bridges.
 * These update red-point state, close the dialog or queue report requests. A dialog built with
 * isShow false loads silently and holds its red-point dismissals and report URLs until reshow()
 * replays them.
 */
package com.torvinor.module.notice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.notice.h5log.NoticeH5Log
import com.torvinor.module.notice.js.AnnounceImportantRedPointBridge
import com.torvinor.module.notice.js.AnnounceRedPointBridge
import com.torvinor.module.notice.js.AnnounceReqBridge
import com.torvinor.module.notice.js.CloseBridge
import com.torvinor.module.notice.utils.NetUtils
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.module.notice.view.ExWebView
import com.torvinor.support.basewebview.WebViewChromeClient
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.JsBridge
import com.torvinor.support.basewebview.js.JsFactory
import com.torvinor.support.basewebview.js.notifyevent.JoyPadNotifyEvent
import com.torvinor.support.basewebview.track.FPSTimer
import com.torvinor.support.basewebview.track.WebViewTracker
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.MHYCombo
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.interf.INoticeModule
import com.landaren.combo.net.CommonCallback
import com.landaren.combo.net.NetClient

import org.json.JSONObject

/**
 * With isShow false the page loads but startAni never reveals it until reshow sets the flag.
 * invokeCallback receives -1 on timeout or load errors and 0 when the page asks to close.
 */
class NoticeDialog(
        activity: Activity,
        val url: String?,
        private var isShow: Boolean = true,
        private val announcementParams: Map<String, String>?,
        private val eventHandler: INoticeModule.IAnnouncementHandler?,
        invokeCallback: IInvokeCallback?
) : BaseDialog(activity) {

    /**
     * Bound to the main looper so the timer Runnable always runs on the UI thread, where it
     * touches the window and calls dismiss.
     */
    val mMainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Report URLs from announce_req navigations that arrive while the dialog is not showing;
     * reshow sends each one and then clears the list.
     */
    val cacheReportUrlFromH5: MutableList<String> = ArrayList()

    /**
     * A single id generated per dialog, passed to every WebViewTracker call and to FPSTimer so
     * their records belong to the same WebView.
     */
    val launchWebViewID: String

    private var webViewTrackType: Int

    var fpsTimer: FPSTimer? = null

    var noticeJsBridge: JsBridge? = null

    lateinit var webView: ExWebView

    init {
        launchWebViewID = WebViewTracker.generateWebViewId()
        webViewTrackType = WebViewTracker.WEB_VIEW_TYPE_NOTICE
    }

    /**
     * Volatile because it is written from the progress callback and the page client and read by
     * the timer Runnable.
     */
    @Volatile
    var isProgressFinish = false

    @Volatile
    private var isPageFinsh = false

    /**
     * Becomes true once startAni has revealed the page, so the reveal and its animation happen at
     * most once per dialog.
     */
    var isAniShow = false

    /**
     * Set by a fatal load error. While true, onPageFinished does not reveal the page and reshow
     * refuses to show. Only a newly started URL resets it.
     */
    private var isError = false

    /**
     * Remembers a red-point "false" sent while the dialog was hidden, so reshow can replay the
     * notification.
     */
    var isDisMissRedPoint = false

    var isImportantRedPointDismissed = false

    /**
     * Current stage of the timer Runnable; onPageStarted resets it to STEP_ONE.
     */
    @Volatile
    private var step = STEP_ONE

    /**
     * Runs LOADING_TIME (500 ms) after a page starts and shows the spinner. It runs again
     * WAIT_TIME later (1500 ms total) and reveals the page if both flags are set. Otherwise it
     * waits LONGEST_TIME more and gives up about 16500 ms after the start.
     */
    private val callback = Runnable {
        if (step == STEP_ONE) {
            ProgressViewUtils.show(window)
            step = STEP_TWO
            setCallback(WAIT_TIME)
        } else if (step == STEP_TWO) {
            if (isPageFinsh && isProgressFinish) {
                startAni()
            } else {
                step = STEP_THREE
                setCallback(LONGEST_TIME)
            }
        } else if (step == STEP_THREE) {
            // The toast appears only for a dialog meant to be visible; a hidden preload fails
            // without any UI.
            if (isShow) {
                NoticeUtils.showToast("combo_notice_auth_key_failed")
            }

            val param = HashMap<String, String?>()
            param["notice_dialog_url"] = url
            param["dialog_is_show"] = isShow.toString()
            NoticeH5Log.h5Report("notice_webview_load_over_time", param)

            // Failure is reported before the dialog is torn down.
            invokeCallback?.callback(-1, "open notice failed")
            ProgressViewUtils.hide(window)
            dismiss()
        }
    }


    private val webClient = object : BaseWebClient() {
                // The last URL that passed the duplicate check. A repeated onPageStarted for the
                // same URL must not reset flags or restart the timer.
                private var currentUrl: String? = null
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    ComboLog.d("onPageStarted:$url")
                    val map = HashMap<String, String?>()
                    map["url"] = url
                    WebviewH5Log.h5Report("webview_client_callback_page_started", WebviewType.WEBVIEW_TYPE_NOTICE.webviewType, map, WebviewType.WEBVIEW_TYPE_NOTICE)
                    // Example: if the same URL starts twice, the second call only logs and
                    // reports, and the timer already running keeps its stage.
                    if (url == currentUrl) {
                        return
                    }
                    ComboLog.d("onPageStarted1:$url")
                    currentUrl = url
                    // Every flag for the new page is cleared, so a stale finish or error from the
                    // previous URL cannot trigger a reveal.
                    isError = false
                    isProgressFinish = false
                    isPageFinsh = false
                    step = STEP_ONE
                    super.onPageStarted(view, url, favicon)
                    // Any pending Runnable is removed before posting, so only one timer chain is
                    // ever queued.
                    mMainHandler.removeCallbacks(callback)
                    mMainHandler.postDelayed(callback, LOADING_TIME)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    ComboLog.d("onPageFinished:$url")
                    val map = HashMap<String, String?>()
                    map["url"] = url
                    WebviewH5Log.h5Report("webview_client_callback_page_finished", WebviewType.WEBVIEW_TYPE_NOTICE.webviewType, map, WebviewType.WEBVIEW_TYPE_NOTICE)
                    // A page that hit a fatal error is never marked finished or revealed.
                    if (isError) {
                        return
                    }
                    isPageFinsh = true
                    // While step is STEP_TWO, the pending Runnable checks both flags itself. In
                    // STEP_ONE (before 500 ms) or STEP_THREE, the reveal happens here and the
                    // pending timer is cancelled.
                    if (step != STEP_TWO && isProgressFinish) {
                        mMainHandler.removeCallbacks(callback)
                        startAni()
                    }

                    // The page has just finished, which is one of the conditions
                    // notifyWebJoyPadConfig requires.
                    notifyWebJoyPadConfig()
                    WebViewTracker.performance(view, launchWebViewID, webViewTrackType)
                }

                // A load error counts as fatal when the network is down or the request is for the
                // main frame. Sub-resource failures are fatal only for the css/js files named in
                // the comment below.
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    val errorUrl = request?.url?.toString()
                    val networkAvailable = NetUtils.isNetworkAvailable(view?.context)
                    ComboLog.w("onReceivedError:" + request?.url + ',' + request?.isForMainFrame + ',' + networkAvailable)
                    val map = HashMap<String, String?>()
                    map["error_url"] = request?.url?.toString()
                    map["network_ava"] = networkAvailable.toString()
                    // The errorCode and description accessors on WebResourceError require API 23,
                    // so they are only added to the report there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        map["error_code"] = error?.errorCode.toString()
                        map["error_description"] = error?.description?.toString()
                    }
                    WebviewH5Log.h5Report("webview_client_callback_received_error", WebviewType.WEBVIEW_TYPE_NOTICE.webviewType, map, WebviewType.WEBVIEW_TYPE_NOTICE)
                    if (!networkAvailable || (request != null && request.isForMainFrame)) {
                        // The isError guard makes the failure callback fire once, even if several
                        // resources fail.
                        if (!isError) invokeCallback?.callback(-1, "network error")
                        isError = true
                        // A hidden dialog is not dismissed here; isError stays set, so a later
                        // reshow returns without showing.
                        if (isShowing) {
                            NoticeUtils.showToast("combo_notice_auth_key_failed")
                            mMainHandler.removeCallbacks(callback)
                            dismiss()
                        }
                    } else if (errorUrl != null && (errorUrl.endsWith("css") || errorUrl.endsWith("js"))) {
                        // 子资源中只有 bundle_ / vendors_ 的 css、js 失败才视为出错
                        if (errorUrl.contains("bundle_") || errorUrl.contains("vendors_")) {
                            // Example: a failed bundle_main.js is fatal, while a failed theme.css
                            // or logo.png is only logged.
                            if (!isError) invokeCallback?.callback(-1, "network error")
                            isError = true
                            if (isShowing) {
                                NoticeUtils.showToast("combo_notice_auth_key_failed")
                                mMainHandler.removeCallbacks(callback)
                                dismiss()
                            }
                        }
                    }
                }

                /**
                 * WebView 状态 4xx 、5xx 会触发
                 */
                override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                    // Applies the same fatal rules as onReceivedError, but to HTTP error statuses.
                    // A null response is reported with the code "null".
                    val errorUrl = request?.url?.toString()
                    val networkAvailable = NetUtils.isNetworkAvailable(view?.context)
                    ComboLog.d("onReceivedHttpError:$request,$errorResponse")
                    val map = HashMap<String, String?>()
                    map["error_url"] = request?.url?.toString()
                    map["network_ava"] = networkAvailable.toString()
                    map["error_code"] = errorResponse?.statusCode.toString()
                    WebviewH5Log.h5Report("webview_client_callback_received_http_error", WebviewType.WEBVIEW_TYPE_NOTICE.webviewType, map, WebviewType.WEBVIEW_TYPE_NOTICE)
                    if (!networkAvailable || (request != null && request.isForMainFrame)) {
                        if (!isError) invokeCallback?.callback(-1, "network error")
                        isError = true
                        if (isShowing) {
                            NoticeUtils.showToast("combo_notice_auth_key_failed")
                            mMainHandler.removeCallbacks(callback)
                            dismiss()
                        }
                    } else if (errorUrl != null && (errorUrl.endsWith("css") || errorUrl.endsWith("js"))) {
                        // 子资源中只有 bundle_ / vendors_ 的 css、js 失败才视为出错
                        if (errorUrl.contains("bundle_") || errorUrl.contains("vendors_")) {
                            if (!isError) invokeCallback?.callback(-1, "network error")
                            isError = true
                            if (isShowing) {
                                NoticeUtils.showToast("combo_notice_auth_key_failed")
                                mMainHandler.removeCallbacks(callback)
                                dismiss()
                            }
                        }
                    }

                }

                // Navigations that start with URL_KEY go to eventHandler first, then are
                // dispatched on the URI authority. Unrecognised authorities and ordinary URLs fall
                // through to the base client.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    ComboLog.d("shouldOverrideUrlLoading url :$url")
                    val map = HashMap<String, String?>()
                    map["url"] = url
                    WebviewH5Log.h5Report("webview_client_callback_should_override_url_loading", WebviewType.WEBVIEW_TYPE_NOTICE.webviewType, map, WebviewType.WEBVIEW_TYPE_NOTICE)
                    if (!url.isNullOrEmpty() && url.startsWith(URL_KEY)) {
                        eventHandler?.onEvent(url)
                        val u = Uri.parse(url)
                        when (u.authority) {
                            "close" -> {
                                // A page-requested close is reported with code 0, which separates
                                // it from the -1 failures.
                                invokeCallback?.callback(0, "user close notice")
                                dismiss()
                                return true
                            }
                            "load_url" -> {

                            }
                            "announce_req" -> {
                                // The target to report is carried in the "url" query parameter.
                                val reportUrl = u.getQueryParameter("url")
                                // While showing, the request is sent at once and its response
                                // ignored. While hidden, non-empty URLs are cached for reshow.
                                if (isShowing && reportUrl != null) {
                                    NetClient.Builder().build().url(reportUrl).enqueue(CommonCallback.EMPTY)
                                } else if (!reportUrl.isNullOrEmpty()) {
                                    cacheReportUrlFromH5.add(reportUrl)
                                }
                                // Returning true stops the WebView from navigating to the
                                // custom-scheme URL.
                                return true
                            }
                            "announcement_red_point" -> {
                                // Unlike close and announce_req, this case does not return and
                                // still falls through to the base client.
                                redPointChange(u.getQueryParameter("state"))
                            }
                            "remove_close" -> {

                            }
                        }
                    }

                    return super.shouldOverrideUrlLoading(view, url)
                }


            }

    /**
     * Account details (app id, channel id, open id and token, with empty strings when there is no
     * login) are encrypted into a cookie. The cookie is written before loadUrl so the first page
     * request already carries it.
     */
    init {
        prepareWindow()
        val comboInfo = JSONObject()
        comboInfo.put("app_id", ConfigCenter.currentConfig().appId)
        comboInfo.put("channel_id", ConfigCenter.currentConfig().channelId)
        val loginData = MHYCombo.accountModule()?.getLoginData()
        comboInfo.put("open_id", loginData?.openId ?: "")
        comboInfo.put("combo_token", loginData?.token ?: "")
        CookieManager.getInstance().setAcceptCookie(true)
        WebViewTracker.beforeWebViewClick(launchWebViewID, webViewTrackType)
        // The WebView is built on the application context, so it does not hold the Activity
        // directly.
        webView = ExWebView(activity.applicationContext, ExWebView.Type.FULL, "", webClient)
        WebViewTracker.webViewCreated(launchWebViewID, webViewTrackType)
        fpsTimer = FPSTimer(webView.webView, launchWebViewID, webViewTrackType)
        webView.setBackgroundColor(Color.TRANSPARENT)
        // The WebView stays GONE until startAni, so a half-loaded page is never visible.
        webView.visibility = View.GONE
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        ComboLog.d("load url $url")
        setContentView(webView)
        // 加密后的账号信息通过 cookie 传给公告页
        val encryptedComboInfo = RSAUtils.encryptByPublicKey(comboInfo.toString(), PUBLIC_KEY)
        // Remote WebView debugging is enabled only when the host app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        // The config area selects which cookie domain receives the encrypted info; "os" uses one
        // domain and every other value uses the other.
        if (ConfigCenter.currentConfig().area == "os") {
            syncCookie(".announce-global.example", arrayOf("announcement_combo_info=$encryptedComboInfo"))
        } else {
            syncCookie(".announce-cn.example", arrayOf("announcement_combo_info=$encryptedComboInfo"))
        }
        // url must be non-null at this point; a null value throws here.
        webView.webView.loadUrl(url!!)

        val chromeClient = WebViewChromeClient(
                SDKConfig.instance.activity,
                webView.webView,
                WebviewType.WEBVIEW_TYPE_NOTICE,
                WebviewType.WEBVIEW_TYPE_NOTICE.webviewType
        )
        // Progress of at least 70 counts as done once the page has finished, and 100 counts
        // regardless. Example: progress 80 arrives before onPageFinished and does nothing; a later
        // 100 completes it.
        chromeClient.setProgressCallback { _, progress ->
            ComboLog.d("onProgressChanged:$progress")
            if (progress >= 70 && isPageFinsh) {
                progressFinish()
            } else if (progress >= 100 && !isProgressFinish) {
                progressFinish()
            }
        }
        // Full-screen video is attached to the dialog window's decor view.
        chromeClient.setVideoShowParentView(window?.decorView as ViewGroup)
        webView.webView.webChromeClient = chromeClient
        webView.setAction(object : ExWebView.Action {
            override fun onClose() {
                dismiss()
            }

            override fun onBack() {
                onBackPressed()
            }
        })

        // The bridges are registered by name and removed by the same names in
        // onDetachedFromWindow.
        JsFactory.register(ANNOUNCE_REQUEST, AnnounceReqBridge(this, announcementParams))
        JsFactory.register(ANNOUNCE_RED_POINT, AnnounceRedPointBridge(this))
        JsFactory.register(ANNOUNCE_IMPORTANT_RED_POINT, AnnounceImportantRedPointBridge(this))
        JsFactory.register(CLOSE, CloseBridge(this))
        // The JS bridge is exposed to the page under the interface name given here, and
        // notifyWebJoyPadConfig uses it to call back into the page.
        noticeJsBridge = JsBridge(webView.webView, WebviewType.WEBVIEW_TYPE_NOTICE, WebviewType.WEBVIEW_TYPE_NOTICE.webviewType)
        noticeJsBridge?.let {
            webView.webView.addJavascriptInterface(it, "MiHoYoSDKInvoke")
        }
        // Touching outside must not cancel the dialog; it closes through the page, the back key or
        // the view's close action.
        setCanceledOnTouchOutside(false)
        hideSystemUI()
    }

    /**
     * Uses the same gating as onPageFinished: it reveals at once unless the STEP_TWO Runnable will
     * check the flags itself.
     */
    private fun progressFinish() {
        isProgressFinish = true
        if (step != STEP_TWO && isPageFinsh) {
            mMainHandler.removeCallbacks(callback)
            startAni()
        }
    }

    /**
     * For "false", a showing dialog notifies at once and a hidden one only remembers it for
     * reshow. Any other value, including null, notifies "true" immediately.
     */
    fun redPointChange(state: String?) {
        if ("false" == state) {
            if (isShowing) {
                InvokeNotify.notify("notice_red_point", "false")

            } else {
                isDisMissRedPoint = true
            }
        } else {
            InvokeNotify.notify("notice_red_point", "true")
        }
        // Every change is logged together with the showing and remembered states.
        val param = HashMap<String, String?>()
        param["notice_dialog_url"] = url
        param["dialog_is_showing"] = isShowing.toString()
        param["dialog_is_dismiss_red_point"] = isDisMissRedPoint.toString()
        param["dialog_red_point_change_state"] = state
        NoticeH5Log.h5Report("notice_red_point_change", param)
    }

    /**
     * Mirrors redPointChange for the important red point, with its own notify key and its own
     * remembered flag.
     */
    fun importantRedPointStateChange(state: String?) {
        if ("false" == state) {
            if (isShowing) {
                InvokeNotify.notify("notice_important_red_point", "false")
            } else {
                isImportantRedPointDismissed = true
            }
        } else {
            InvokeNotify.notify("notice_important_red_point", "true")
        }
        val param = HashMap<String, String?>()
        param["notice_dialog_url"] = url
        param["dialog_is_showing"] = isShowing.toString()
        param["dialog_is_dismiss_important_red_point"] = isImportantRedPointDismissed.toString()
        param["dialog_important_red_point_change_state"] = state
        NoticeH5Log.h5Report("notice_important_red_point_change", param)
    }


    /**
     * Turns a hidden preload into a visible dialog. It refuses after a fatal error, then replays
     * deferred notifications and report requests before showing.
     */
    fun reshow() {
        if (isError) {
            ComboLog.d("load cache login url failed")
            return
        }
        // This must be set before startAni runs, because startAni returns early while isShow is
        // false.
        isShow = true
        if (isDisMissRedPoint) {
            InvokeNotify.notify("notice_red_point", "false")
        }
        if (isImportantRedPointDismissed) {
            InvokeNotify.notify("notice_important_red_point", "false")
        }

        // Each cached report is sent once, and the list is cleared so a later reshow does not send
        // it again.
        if (!cacheReportUrlFromH5.isEmpty()) {
            for (s in cacheReportUrlFromH5) {
                NetClient.Builder().build().url(s).enqueue(CommonCallback.EMPTY)
            }
            cacheReportUrlFromH5.clear()
        }
        show()
        // If loading is still in progress, the pending timer Runnable or the page callbacks
        // perform the reveal later.
        if (isPageFinsh && isProgressFinish) {
            startAni()
        }
    }


    /**
     * The window is shown without focus, the system UI is hidden, and only then does the window
     * become focusable again. This order keeps the dialog from taking focus before hideSystemUI
     * runs.
     */
    override fun show() {
        window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        super.show()
        hideSystemUI()

        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        // Frame timing starts when the dialog is shown and stops in dismiss.
        fpsTimer?.startTimer()

        notifyWebJoyPadConfig()
        window?.let {
            // The watermark covers the window on show and is removed in onStop.
            ComboInternal.waterMarkModuleInternal()?.coverWaterMark(it)
        }
    }

    override fun dismiss() {
        super.dismiss()
        fpsTimer?.closeTimer()
    }

    /**
     * Posts without removing earlier callbacks; it is only called from inside the Runnable, whose
     * own post has already run.
     */
    private fun setCallback(time: Long) {
        mMainHandler.postDelayed(callback, time)
    }

    /**
     * Returns early when the dialog is hidden or the WebView is already visible. Otherwise it
     * cancels the timer and spinner before the isAniShow check, so a repeated call still clears
     * them.
     */
    fun startAni() {
        ComboLog.d("startAni")
        if (!isShow) {
            return
        }

        if (webView.visibility == View.VISIBLE) {
            return
        }

        mMainHandler.removeCallbacks(callback)
        ProgressViewUtils.hide(window)

        if(isAniShow) {
            return
        }

        //无动画直接显示
        if (NoticeModule.announcementShowWithoutAnimator) {
            webView.visibility = View.VISIBLE
        } else {
            // Alpha goes from 0 to 1 and scale from 0.9 to 1, together over ANI_TIME (300 ms).
            val set = AnimatorSet()
            val alpha = ObjectAnimator.ofFloat(webView, "alpha", 0f, 1f)
            val scaleX = ObjectAnimator.ofFloat(webView, "scaleX", 0.9f, 1f)
            val scaleY = ObjectAnimator.ofFloat(webView, "scaleY", 0.9f, 1f)

            set.duration = ANI_TIME
            set.playTogether(alpha, scaleX, scaleY)

            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // Visibility is switched when the animation starts, so the first frame already
                    // draws at alpha 0 and scale 0.9.
                    webView.visibility = View.VISIBLE
                }
            })
            set.start()
        }
        // The flag is set in both branches, so neither the instant reveal nor the animation can
        // run twice.
        isAniShow = true
    }

    /**
     * 通知通告页摇杆配置
     */
    private fun notifyWebJoyPadConfig() {
        // Runs only when joypad support is enabled, the dialog is showing and the page has
        // finished. It is therefore attempted from onPageFinished, show and regained focus.
        if (NoticeHandler.instance.joyPadComboEnable && isShowing && isPageFinsh) {
            noticeJsBridge?.callMiHoYoGameJS(
                JoyPadNotifyEvent(
                    NoticeHandler.instance.joyPadEnable,
                    NoticeHandler.instance.joyPadType,
                    NoticeHandler.instance.joyPadExchange
                )
            )
            // Focus moves to the WebView so gamepad input reaches the page.
            webView.requestFocus()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            notifyWebJoyPadConfig()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Key-ups from a gamepad are consumed and never reach the default dialog handling; other
        // sources pass through.
        return if (event.source and InputDevice.SOURCE_GAMEPAD == InputDevice.SOURCE_GAMEPAD) {
            true
        } else super.onKeyUp(keyCode, event)
    }

    override fun onBackPressed() {
        // Back walks the page history first and only falls back to the default dialog back
        // behaviour when there is nothing to go back to.
        if (webView.webView.canGoBack()) {
            webView.hideCover()
            webView.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Teardown runs when the window detaches, whatever path dismissed the dialog.
     */
    override fun onDetachedFromWindow() {
        ProgressViewUtils.hide(window)
        super.onDetachedFromWindow()
        // Removing the timer stops a queued Runnable from calling dismiss or showing a toast after
        // detach.
        mMainHandler.removeCallbacks(callback)
        // The dialog is removed from the shared dialog cache, so it is not kept after it closes.
        if (NoticeHandler.instance.dialogCache.keys.contains(this)) {
            NoticeHandler.instance.dialogCache.remove(this)
        }

        // These are the names registered in init, so the bridges that reference this dialog are
        // dropped with it.
        JsFactory.remove(ANNOUNCE_REQUEST)
        JsFactory.remove(ANNOUNCE_RED_POINT)
        JsFactory.remove(ANNOUNCE_IMPORTANT_RED_POINT)
        JsFactory.remove(CLOSE)
        InvokeNotify.notify("uniwebview", "uniwebview://close")
        WebViewManager.getInstance().onDestroy(webView.webView)
        // Every registered announcement listener is told the announcement has closed.
        NoticeModule.getOnAnnouncementEvents().forEach {
            it.onClose()
        }
    }

    /**
     * 写入 cookie
     */
    private fun syncCookie(url: String, cookies: Array<String>?) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        if (cookies?.isNotEmpty() == true) {
            for (i in cookies.indices) {
                cookieManager.setCookie(url, cookies[i])
            }
        }
        cookieManager.flush()
    }

    override fun onStop() {
        super.onStop()
        window?.let {
            ComboInternal.waterMarkModuleInternal()?.removeWaterMark(it)
        }
    }
    companion object {
        /**
         * Timer delays are in milliseconds: LOADING_TIME before the spinner, WAIT_TIME before the
         * first ready check, then LONGEST_TIME until giving up.
         */
        const val LOADING_TIME = 500L
        const val WAIT_TIME = 1000L
        const val LONGEST_TIME = 1000L * 15        //最长等待时间
        const val ANI_TIME = 300L

        /**
         * The three stages of the timer Runnable.
         */
        const val STEP_ONE = 1
        const val STEP_TWO = 2
        const val STEP_THREE = 3

        /**
         * The names the JS bridges are registered and removed under.
         */
        const val ANNOUNCE_REQUEST = "announceRequest"
        const val ANNOUNCE_RED_POINT = "announceRedPoint"
        const val ANNOUNCE_IMPORTANT_RED_POINT = "announceImportantRedPoint"
        const val CLOSE = "close"

        /**
         * The public key used only in init to encrypt the account-info cookie.
         */
        const val PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArzCajZY2W4+t+96j9JM6\n" +
                "os6RtMTappWyuE3Wc3OWE2mmsZA/fiKL2WGPAv+qhb25fzjQNGoxpziTF19KQp8u\n" +
                "clL1/PhW/ofGdg2x81z/vxppvlMrrHweouY+wCOwl43LCCYDuf+4T1y2Q50oNf15\n" +
                "BCTxbDQXh4xeH3uDwju8iAk6SLNZ4WPbCqx1FZfI+VZgLq6XB2HXa+M0ANBPTpMA\n" +
                "UMxE+i8HjI/4l4L/GK5l+Fqq3oNx1ZxgwvEg3D77PMsCd1XmtX7C8U7vTPOGWDkq\n" +
                "7XAmtDVRQp5RGw9EVvX5wGCf4DSrLhWZqQYrG85UvxSHUn+XnGeEljOfO150LLsT\n" +
                "ewIDAQAB"
    }


}
