/*
 * Shows a web page inside an SDK-hosted activity. The companion's openWeb stores the caller's
 * listener under the URL, raises the show flag and starts SdkActivity with that URL as an extra.
 * onCreate uses the URL to find the listener, builds the container view, loads the page, routes
 * the back and close buttons through the listener, and applies keyboard and notch insets. Closing
 * plays the container's animation before finishing. onDestroy removes the listener entry and
 * clears the show flag, except when onSaveInstanceState has flagged a rebuild and the host is not
 * finishing.
 */
package com.rentezo.ui.custom

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.DisplayCutout
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import com.torvinor.framework.base.SDKConfig
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.support.utils.ActivityManager
import com.landaRen.support.utils.LiuHaiScreenUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.platform.account.sdk.ui.IPorteWebEventListener
import com.landaren.platform.account.sdk.webview.IWebJSCallback

class PorteWebActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {
    
    /**
     * Set only on the successful path of onCreate, so onBackPressed and onCloseClick must not run
     * when onCreate bailed out early.
     */
    internal lateinit var contentView: PorteWebContainerView
    
    internal var eventListener: IPorteWebEventListener? = null
    private var url = ""
    
    private var jsCloseCallback: IWebJSCallback? = null
    
    override fun onCreate() {
        super.onCreate()
        val url = intent.getStringExtra(WEB_URL)
        val listener = url?.let { webListeners[it] }
        // A missing extra, or a URL whose entry was already removed by onClose, reports a
        // parameter error and finishes the host without building any view.
        if (listener == null || url == null) {
            MDKKibanaReport.report("passport", "open_web", -1, null, hashMapOf("msg" to "porte web param error, url: $url"))
            sdkActivity.finish()
            return
        }
        url.let {
            eventListener = listener
            this.url = it
            val containerView = PorteWebContainerView(sdkActivity, listener)
            sdkActivity.setContentView(containerView)
            this.contentView = containerView
            containerView.loadUrl(it)
            LiuHaiScreenUtils.deal(sdkActivity, true)
            setKeyBoard()
            // The listener decides whether back means page navigation or closing, and gets
            // onCloseClick as the callback to close the screen.
            containerView.setBackOnClickListener {
                eventListener?.onBackButtonClick(containerView.webView) {
                    onCloseClick()
                }
            }
            // When the web view has history, close shuts the screen at once; otherwise it takes
            // the same route as the back button.
            containerView.setCloseOnClickListener {
                if (containerView.webView.canGoBack()) {
                    onCloseClick()
                } else {
                    eventListener?.onBackButtonClick(containerView.webView) {
                        onCloseClick()
                    }
                }
            }
            // The same callback instance is handed to the listener here and again in onDestroy, so
            // the listener can pair the two calls.
            jsCloseCallback = PorteWebActivityOnCreateClosure3(this, containerView)
            eventListener?.onCreate(sdkActivity, jsCloseCallback)
        }
    }
    
    override fun onDestroy() {
        // After onSaveInstanceState sets the rebuild flag and the host is not finishing, the
        // listener, the webListeners entry and the show flag are kept for the recreated screen.
        if (!LoginManager.getInstance().isActivityRebuild || sdkActivity.isFinishing) {
            eventListener?.onDestroy(jsCloseCallback)
            onClose(url)
            InvokeNotify.notify("uniwebview", "uniwebview://close")
            ActivityManager.getInstance().onDestroy(javaClass.name, mSdkActivity)
        }
    }
    
    /**
     * The hardware back key ignores both flags and takes the same listener route as the toolbar
     * back button.
     */
    override fun onBackPressed(code: Boolean, clearTop: Boolean) {
        eventListener?.onBackButtonClick(contentView.webView) {
            onCloseClick()
        }
    }
    
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        MDKInternal.passportPlatform()?.onActivityResult(sdkActivity, requestCode, resultCode)
    }
    
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        MDKInternal.passportPlatform()?.onRequestPermissionsResult(sdkActivity, requestCode, permissions, grantResults)
    }
    
    /**
     * Finishing waits for the close animation. The isFinishing check avoids a second finish, and
     * the listener is told only after finish is requested.
     */
    fun onCloseClick() {
        contentView.closeAfterAnimation {
            if (!sdkActivity.isFinishing) {
                sdkActivity.finish()
            }
            eventListener?.onCloseButtonClick()
        }
    }
    
    
    private fun setKeyBoard() {
        // On API 30 and later, padding comes from IME insets. Older versions fall back to the
        // adjustResize soft input mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sdkActivity.window?.decorView?.fitsSystemWindows = false
            // Pad the root view by the IME height so the page stays above the keyboard
            contentView.rootView.setOnApplyWindowInsetsListener { view, insets ->
                val softInputHeight = insets.getInsets(WindowInsets.Type.ime()).bottom
                contentView.rootView.setPadding(0, 0, 0, softInputHeight)
                // Runs on every insets dispatch, so the notch adjustment is reapplied whenever the
                // keyboard changes the insets.
                processCompat(insets)
                insets
            }
            return
        }
        sdkActivity.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }
    
    private fun processCompat(windowInsets: WindowInsets) {
        val activity: Activity = sdkActivity
        val window: Window = activity.window
        val isNotchScreen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        // Adapts only on API 28 and later, with the short-edges cutout mode and a portrait
        // orientation on SDKConfig's activity.
        if (isNotchScreen && window.attributes.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            && SDKConfig.getInstance().activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            val cutout = windowInsets.displayCutout
            if (cutout == null) {
                LogUtils.e("cutout==null, is not notch screen")
            } else {
                if (cutout.boundingRects == null || cutout.boundingRects.size == 0) {
                    LogUtils.d("不支持刘海")
                } else {
                    // adaptLiuhai gets the same cutout on each pass, so several rects give the
                    // same result as one.
                    for (rect in cutout.boundingRects) {
                        adaptLiuhai(cutout)
                    }
                }
            }
        }
    }
    
    private fun adaptLiuhai(cutout: DisplayCutout) {
        // Posting defers the change until the bar is attached. For example, if getPx returns 264
        // and safeInsetTop is 80, the height becomes 344 and the top padding 80.
        contentView.navigationBar.post {
            contentView.navigationBar.layoutParams.height = ScreenUtils.getPx(sdkActivity, 88) + cutout.safeInsetTop
            contentView.navigationBar.setPadding(0, cutout.safeInsetTop, 0, 0)
        }
    }
    
    override fun onExitAnim() {
        // When webview animation is enabled, the screen fades out with no enter animation;
        // otherwise the base transition is used.
        if (ComboInternal.info().webviewAnimationEnable) {
            sdkActivity.overridePendingTransition(0, android.R.anim.fade_out)
        } else {
            super.onExitAnim()
        }
    }
    
    // Marks a rebuild so that onDestroy skips its cleanup
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        LoginManager.getInstance().isActivityRebuild = true
    }
    
    /**
     * Clearing the flag after restore lets the recreated screen's later destroy run its full
     * cleanup.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        LoginManager.getInstance().isActivityRebuild = false
    }
    
    override fun comboUIEvent() = true
    
    companion object {
        private const val WEB_URL = "web_url"
        
        /**
         * Keyed by URL, so opening the same URL again replaces the earlier listener. onClose
         * removes the entry.
         */
        private val webListeners: HashMap<String, IPorteWebEventListener> = HashMap()
        
        fun openWeb(url: String, eventListener: IPorteWebEventListener) {
            // The flag is raised before the launch, so isShow reports true before onCreate runs.
            show = true
            webListeners[url] = eventListener
            val intent = Intent(ComboApplication.getCurrentActivity(), SdkActivity::class.java).apply {
                putExtra("model", "com.rentezo.ui.custom.PorteWebActivity")
                putExtra(WEB_URL, url)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            MDKConfig.getInstance().activity?.startActivity(intent)
        }
        
        /**
         * Called from onDestroy with the URL the screen loaded.
         */
        fun onClose(url: String) {
            webListeners.remove(url)
            show = false
        }
        
        private var show = false
        fun isShow() = show
    }
}
