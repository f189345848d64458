/*
 * Shows an agreement page full screen in a web view. onCreate sets up the theme and window and
 * builds an ExWebView. It loads either the marketing URL from the intent or a URL built by
 * UADomain from the agreement type and UAContext values. prepareWindow then adjusts the window
 * flags, and on Android P or later in portrait it moves the navigation bar below a display cutout.
 * Back presses finish the activity after the web view's closing animation.
 */
package com.torvinor.module.ua

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.DisplayCutout
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager

import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.ua.constants.AgreementType
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.view.ExWebView
import com.torvinor.support.base.BaseLifeCyleActivity
import com.torvinor.support.base.utils.WindowUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.torvinor.support.basewebview.common.view.BaseContentWebView
import com.landaRen.support.utils.LiuHaiScreenUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StatusBarUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.framework.ComboInternal
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class WebActivity : BaseLifeCyleActivity() {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Set in onCreate; when it is null, onBackInvoked finishes at once without an animation.
     */
    var webView: BaseContentWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Indexes 0 to 7 name this activity's methods to m__m; a redirect replaces the whole body,
        // so none of the setup below runs.
        m__m?.takeIf { it.isRedirect(0) }?.let {
            it.invocationDispatch(0, this, savedInstanceState)
            return
        }
        // loadTheme runs before super.onCreate and setContentView, where Android expects setTheme
        // to be called.
        loadTheme()
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView below; Android rejects it once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        WindowUtils.onWindowCreate(window)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Any touch that reaches the decor view hides the soft keyboard and is consumed by
        // returning true.
        window.decorView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                Tools.hideKeyboard(this@WebActivity)
                return true
            }
        })
        StatusBarUtils.setTransparent(this)
        val type = intent.getIntExtra("agreement_type", AgreementType.USER_AGREEMENT)
        webView = ExWebView(this@WebActivity, "")
        setContentView(webView)
        // Marketing pages take their full URL from the intent; if that URL is missing, the web
        // view stays blank.
        if (type == AgreementType.MARKETING_AGREEMENT) {
            val marketingUrl = intent.getStringExtra("marketing_agreement_url")
            if (null != marketingUrl && null != webView) {
                webView!!.webView?.loadUrl(marketingUrl)
            }
        } else {
            var channelId = UAContext.channelId.toString()
            // An empty channel id is replaced by "0.0.0" before it goes into the agreement URL.
            if (channelId.isEmpty()) {
                channelId = "0.0.0"
            }
            val appId = UAContext.appId
            val language = UAContext.language
            val gameBiz = UAContext.gameBiz
            if (null != webView) {
                webView!!.webView?.loadUrl(UADomain.getAgreementUrl(type, appId, language, channelId, gameBiz))
            }
        }
        LiuHaiScreenUtils.deal(this, true)
        // Runs after setContentView, so the window flags and the inset listener apply to the web
        // view that is already installed.
        prepareWindow(webView)
    }

    private fun loadTheme() {
        m__m?.takeIf { it.isRedirect(1) }?.let {
            it.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        if (intent != null) {
            setTheme(android.R.style.Theme_NoTitleBar_Fullscreen)
        } else {
            setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        }
    }

    private fun prepareWindow(webview: BaseContentWebView?) {
        m__m?.takeIf { it.isRedirect(2) }?.let {
            it.invocationDispatch(2, this, webview)
            return
        }
        LogUtils.d("Preparing window layout for WebActivity.")
        val window = window
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Lets touches outside this window's bounds pass to the windows behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        // Runs after onCreate, so it replaces the adjust-resize mode set there, and the keyboard
        // no longer resizes the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android P版开始支持刘海屏
            val cutoutMode: Int = window.attributes.layoutInDisplayCutoutMode
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode = cutoutMode
            window.attributes = attributes
            // 竖屏时根据刘海区域调整导航栏
            if(SDKConfig.instance.activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                window.decorView.setOnApplyWindowInsetsListener { _: View?, insets: WindowInsets ->
                    val displayCutout: DisplayCutout? = insets.displayCutout
                    if (displayCutout == null) {
                        LogUtils.e("cutout==null, is not notch screen")
                    } else {
                        val boundingRects: List<Rect>? = displayCutout.boundingRects
                        if (boundingRects == null || boundingRects.isEmpty()) {
                            LogUtils.d("不支持刘海")
                        } else {
                            for (rect in boundingRects) {
                                adaptLiuhai(webview, displayCutout)
                            }
                        }
                    }
                    insets
                }
            }
        }
    }

    private fun adaptLiuhai(webview: BaseContentWebView?, cutout: DisplayCutout) {
        m__m?.takeIf { it.isRedirect(3) }?.let {
            it.invocationDispatch(3, this, webview, cutout)
            return
        }
        // The change is posted to the navigation bar's queue, so it runs on the UI thread after
        // the current insets pass. If getPx(this, 88) yields 264 and safeInsetTop is 100, the bar
        // becomes 364 px tall with 100 px of top padding, so its content sits below the cutout.
        webview?.navigationBar?.post {
            webview.navigationBar.layoutParams.height = ScreenUtils.getPx(this@WebActivity, 88) + cutout.safeInsetTop
            webview.navigationBar.setPadding(0, cutout.safeInsetTop, 0, 0)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        m__m?.takeIf { it.isRedirect(4) }?.let {
            it.invocationDispatch(4, this, hasFocus)
            return
        }
        super.onWindowFocusChanged(hasFocus)
        val decorView = window.decorView
        // These flags are set again on every focus change, gained or lost, so sticky immersive
        // mode hides both system bars again after focus returns.
        val flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = flags
    }

    override fun onBackPressed() {
        m__m?.takeIf { it.isRedirect(5) }?.let {
            it.invocationDispatch(5, this, *ArrayHelper.EMPTY)
            return
        }
        // The back press goes through onBackInvoked so that both back paths share one closing
        // sequence.
        onBackInvoked()
    }

    override fun onBackInvoked() {
        m__m?.takeIf { it.isRedirect(6) }?.let {
            it.invocationDispatch(6, this, *ArrayHelper.EMPTY)
            return
        }
        // With a web view, finish waits for its closing animation and is skipped if the activity
        // is already finishing; without one, the activity finishes at once.
        webView?.let {
            if (!isFinishing())
                it.closeAfterAnimation {
                    finish()
                }
        } ?: finish()
    }

    override fun onExitAnim() {
        m__m?.takeIf { it.isRedirect(7) }?.let {
            it.invocationDispatch(7, this, *ArrayHelper.EMPTY)
            return
        }

        // When the webview animation setting is on, the exit fades this screen out with no enter
        // animation for the next one; otherwise the base class chooses the transition.
        if (ComboInternal.info().webviewAnimationEnable) {
            overridePendingTransition(0, android.R.anim.fade_out)
        } else {
            super.onExitAnim()
        }
    }
}
