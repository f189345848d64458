/*
 * Builds a full-screen web page container: a navigation bar with close, refresh, next and back
 * buttons sits above a frame holding the subclass-supplied WebView and a white cover view that can
 * show a network error tip. createWebParentView must run before the loading, navigation or
 * animation methods, because it assigns the lateinit fields (webView, navigationBar, ivRefresh,
 * ivLoading, fpsTimer) and creates the animation helpers. Page-load callbacks (webLoadingStart,
 * webLoadingFinish, webLoadingError) switch the visibility of the WebView and cover. The
 * WebviewEventListener overrides send loading feedback either to animation views or to a static
 * ivLoading image, chosen by webviewAnimationEnable. Attaching and detaching start and stop the
 * FPS timer, and the window insets handling keeps only a bottom inset.
 */
package com.torvinor.support.basewebview.common.view

import android.content.Context
import android.graphics.Color
import android.graphics.Insets
import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.torvinor.framework.view.MainStyleButton
import com.torvinor.support.basewebview.Tools
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.torvinor.support.basewebview.common.view.animation.WebviewFadeInOutAnimationView
import com.torvinor.support.basewebview.common.view.animation.WebviewLoadingAnimationView
import com.torvinor.support.basewebview.track.FPSTimer
import com.torvinor.support.basewebview.track.WebViewTracker
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo

/**
 * Subclasses supply the WebView through initWebView. This class calls it once, from
 * createWebParentView, and then owns that WebView's layout params, visibility and navigation
 * buttons.
 */
@Suppress("SpellCheckingInspection")
abstract class BaseContentWebView(context: Context) : FrameLayout(context), WebviewEventListener {

    /**
     * These ids are assigned to the navigation wrappers and the bar so RelativeLayout rules can
     * refer to them: back is LEFT_OF next (or refresh), next is LEFT_OF refresh, and the web frame
     * is BELOW the bar. They only need to be distinct among siblings that reference each other.
     */
    val ID_REFRESH: Int = 1
    val ID_NEXT: Int = 2
    val ID_BACK: Int = 3
    val ID_NAVIGATION_BAR: Int = 4
    /**
     * Generated once per instance and passed to every WebViewTracker call and to FPSTimer, so
     * creation and FPS events for this screen share one id.
     */
    @JvmField
    protected val launchWebViewID = WebViewTracker.generateWebViewId()
    /**
     * Read by the tracker calls and FPSTimer inside createWebParentView, so a subclass must change
     * it before that call for the new type to be recorded.
     */
    @JvmField
    protected var webViewTrackType = WebViewTracker.WEB_VIEW_TYPE_GAME_ACTIVITY

    /**
     * Assigned only in createWebParentView; the attach and detach hooks check isInitialized
     * because the view may be attached before the tree is built.
     */
    private lateinit var fpsTimer: FPSTimer
    /**
     * Stays null when animations were disabled at build time, which is why every use goes through
     * a safe call.
     */
    private var webViewLoadingAnimationView: WebviewLoadingAnimationView? = null
    private var webViewFadeInOutAnimationView: WebviewFadeInOutAnimationView? = null

    /**
     * Assigned by createNavRefreshView. The other three buttons are nullable and stay null until
     * the navigation bar is built, which isNavigationExist relies on.
     */
    lateinit var ivRefresh: ImageView
    var ivNext: ImageView? = null
    var ivBack: ImageView? = null
    var ivClose: ImageView? = null
    lateinit var navigationBar: ViewGroup
    lateinit var webView: WebView
    /**
     * Both are created by createCoverView; until then the cover methods quietly do nothing through
     * their safe calls.
     */
    private var errTipsView: LinearLayout? = null
    private var coverView: RelativeLayout? = null
    lateinit var webParentLayout: RelativeLayout
    private var closeListener: OnClickListener? = null
    private var backListener: OnClickListener? = null
    lateinit var ivLoading: ImageView

    /**
     * Set to true by the navigation refresh button and cleared on finish or error. webLoadingStart
     * reads it so a reload keeps the current page visible instead of blanking it.
     */
    private var isWebRefreshing: Boolean = false
    /**
     * Read only while createNavNextView runs, so it must be set before createWebParentView to hide
     * the next button.
     */
    var isOsPassportV2URL = false
    /**
     * When true, webviewAnimationEnable returns false whatever the global setting is.
     */
    private var forceNoAnimation = false

    @Suppress("unused")
    fun setCloseOnClickListener(listener: OnClickListener) {
        this.closeListener = listener
    }

    fun setBackOnClickListener(listener: OnClickListener) {
        this.backListener = listener
    }

    /**
     * True only after createNavigationBar has built the close, next and back buttons.
     */
    fun isNavigationExist(): Boolean {
        return ivClose != null && ivNext != null && ivBack != null
    }

    /**
     * forceRemoveFromParent is called on any existing loading animation view whatever the new
     * value is. Later animation calls still reach that same view if animations are on again.
     */
    fun setForceNoAnimation(value: Boolean){
        forceNoAnimation = value
        webViewLoadingAnimationView?.forceRemoveFromParent()
    }

    /**
     * ERROR_TIP shows the error panel inside the cover. EMPTY shows a plain white cover. In both
     * cases the cover itself becomes visible.
     */
    fun showCoverView(type: CoverViewType) {
        if (type == CoverViewType.ERROR_TIP) {
            errTipsView?.visibility = VISIBLE
        } else {
            errTipsView?.visibility = GONE
        }
        coverView?.visibility = VISIBLE
    }

    fun closeCoverView() {
        errTipsView?.visibility = GONE
        coverView?.visibility = GONE
    }

    /**
     * Only hides the error panel, leaving the white cover up, and only when the cover is showing
     * and isSetFrame is true; otherwise it does nothing.
     */
    fun refreshCoverView(isSetFrame: Boolean) {
        if (coverView != null && coverView?.visibility == VISIBLE && isSetFrame) {
            errTipsView?.visibility = GONE
        }
    }

    /**
     * On a first load the WebView is hidden so only the loading feedback shows. During a refresh
     * with the global animation flag on, the old page stays visible. This reads the global flag
     * directly, so forceNoAnimation does not affect this choice.
     */
    fun webLoadingStart() {
        startLoadingAnimation()
        closeCoverView()
        if (ComboInternal.info().webviewAnimationEnable && isWebRefreshing) {
            webView.visibility = VISIBLE
        } else {
            webView.visibility = GONE
        }
    }

    /**
     * Clearing the refresh flag here means the next load start hides the WebView again unless the
     * refresh button is pressed once more.
     */
    fun webLoadingFinish() {
        isWebRefreshing = false
        loadingSuccessAnimation()
        webView.visibility = VISIBLE
        closeCoverView()
    }

    /**
     * Clears the refresh flag, puts the cover of the given type over the page and hides the
     * WebView so the cover is all that shows.
     */
    fun webLoadingError(type: CoverViewType) {
        isWebRefreshing = false
        showCoverView(type)
        webView.visibility = GONE
    }

    /**
     * For each direction, the button is clickable only when the WebView history allows that move,
     * and it is marked selected exactly when it cannot act. This matches the initial state set in
     * createNavigationBar. For example, on the first page canGoBack is false, so back becomes
     * unclickable and selected. Nothing changes before the buttons exist.
     */
    fun updateNavigationView() {
        if (isNavigationExist()) {
            if (webView.canGoBack()) {
                ivBack?.isClickable = true
                ivBack?.isSelected = false
            } else {
                ivBack?.isClickable = false
                ivBack?.isSelected = true
            }
            if (webView.canGoForward()) {
                ivNext?.isClickable = true
                ivNext?.isSelected = false
            } else {
                ivNext?.isClickable = false
                ivNext?.isSelected = true
            }
        }
    }

    /**
     * Explicit no-argument overload so Java callers, who cannot use Kotlin default arguments, get
     * forceNoAnimation = false. Kotlin calls with no arguments resolve here too.
     */
    fun createWebParentView() {
        createWebParentView(false)
    }

    /**
     * The order of steps matters. setBg creates ivLoading, which the animation branch below uses.
     * The tracker calls bracket initWebView. The WebView is added before the cover so the cover
     * draws above it.
     */
    fun createWebParentView(forceNoAnimation: Boolean = false) {
        this.forceNoAnimation = forceNoAnimation
        // Makes this container fill its parent; the inner parent layout is sized the same way.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webParentLayout = RelativeLayout(context)
        webParentLayout.layoutParams =  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        //设置背景
        setBg(webParentLayout)

        //添加toolbar
        navigationBar = createNavigationBar()

        // The bar is added first. The web frame below is positioned under it through the BELOW
        // rule on ID_NAVIGATION_BAR.
        webParentLayout.addView(navigationBar)

        //添加webview
        val webLayout = FrameLayout(context)
        val webLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // BELOW places the web frame under the bar, and MATCH_PARENT height lets it take the
        // remaining space.
        webLayoutParams.addRule(RelativeLayout.BELOW, ID_NAVIGATION_BAR)
        webLayout.layoutParams = webLayoutParams

        // Track -- before initweb
        WebViewTracker.beforeWebViewClick(launchWebViewID, webViewTrackType)

        // webView is assigned here. Any method that touches it before this point throws
        // UninitializedPropertyAccessException. The FPS timer created next is bound to this
        // WebView.
        webView = initWebView(context)

        // Track -- webview created
        WebViewTracker.webViewCreated(launchWebViewID, webViewTrackType)

        // track - fps
        fpsTimer = FPSTimer(webView, launchWebViewID, webViewTrackType)

        webView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        webLayout.addView(webView)

        // coverView
        coverView = createCoverView()
        // Added after the WebView so the white cover, when visible, sits on top of the page within
        // the FrameLayout.
        webLayout.addView(coverView)

        // With animations on, the animated loader is created inside the web frame and started at
        // once, and the static ivLoading image is hidden. Otherwise the static image is shown
        // instead.
        if (webviewAnimationEnable()) {
            webViewLoadingAnimationView = WebviewLoadingAnimationView(webLayout.context, webLayout)
            webViewLoadingAnimationView?.startLoadingAnimation()
            ivLoading.visibility = GONE
        } else {
            ivLoading.visibility = VISIBLE
        }

        webParentLayout.addView(webLayout)

        // init fade in/out animation
        webViewFadeInOutAnimationView = WebviewFadeInOutAnimationView(webLayout.context, this, webParentLayout)

        // Only the WebView fits system windows; the insets it receives are the reduced ones
        // produced by onApplyWindowInsets.
        webView.fitsSystemWindows = true
        // The whole tree is attached here, then faded in from alpha 0 to 1 over the platform short
        // animation duration. setListener(null) drops any listener left on the animator.
        addView(webParentLayout)
        webParentLayout.alpha = 0.0F
        webParentLayout.visibility = VISIBLE
        webParentLayout.animate().alpha(1.0F)
            .setDuration(webParentLayout.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
            .setListener(null)
        // The cover is hidden and the WebView is made INVISIBLE (which keeps its layout space,
        // unlike GONE) until the first load callback decides what to show.
        closeCoverView()
        webView.visibility = INVISIBLE

        // The custom font is applied to the whole tree only when a font path exists. A failure is
        // only logged at debug level, and the default font stays.
        val fontPath = ComboFontManager.getFontEntirePath(context)
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                ComboFontManager.applyFont(this, fontPath, ComboFontManager.createTypeface(context))
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    /**
     * Picks the portrait or landscape background from the orientation at build time. ivLoading is
     * always created here, even when the layout is null, though it is attached only to a non-null
     * layout.
     */
    private fun setBg(relativeLayout: RelativeLayout?) {
        if (relativeLayout != null) {
            relativeLayout.background = DrawableUtils.getDrawable(
                context,
                if (ScreenUtils.isPortrait(context)) "sdk/img/webview_bg_v_default.png" else "sdk/img/webview_bg_default.png"
            )
        }
        //加载动画
        ivLoading = ImageView(context)
        // The static loading image is 338 by 40 (converted by getPx) and pinned to the
        // bottom-right corner with 36 bottom and 32 right margins. The alignment rules are added
        // after assignment, which still works because the same params object is changed before
        // layout.
        val layoutParams = RelativeLayout.LayoutParams(
            ScreenUtils.getPx(context, 338), ScreenUtils.getPx(context, 40)
        )
        layoutParams.bottomMargin = ScreenUtils.getPx(context, 36)
        layoutParams.rightMargin = ScreenUtils.getPx(context, 32)
        ivLoading.layoutParams = layoutParams
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        ivLoading.setImageDrawable(
            DrawableUtils.getDrawable(
                context,
                "sdk/img/webview_loading_default.png"
            )
        )
        ivLoading.visibility = GONE
        relativeLayout?.addView(ivLoading)
    }

    /**
     * Builds an 88-tall bar with close at the bottom left and refresh, next and back chained
     * leftward from the right edge. Child order does not matter because placement comes from the
     * LEFT_OF rules.
     */
    private fun createNavigationBar(): ViewGroup {
        val relativeLayout = RelativeLayout(context.applicationContext)
        //Define padding
        relativeLayout.setPadding(
            0,
            ScreenUtils.getPx(context, 4),
            ScreenUtils.getPx(context, 30),
            ScreenUtils.getPx(context, 4)
        )
        relativeLayout.background =
            DrawableUtils.getDrawable(
                context,
                "sdk/img/webview_nav_default.png"
            )

        val height: Int = ScreenUtils.getPx(context, 88)

        //添加view
        val layoutParams = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, height
        )
        relativeLayout.layoutParams = layoutParams
        relativeLayout.addView(createNavCloseView())
        relativeLayout.addView(createNavRefreshView())
        relativeLayout.addView(createNavNextView())
        relativeLayout.addView(createNavBackView())

        //设置btback 、btnext 、btrefresh
        ivBack?.isSelected = true
        // A new WebView has no history, so back and next start selected and unclickable, while
        // refresh starts active.
        ivNext?.isSelected = true
        ivRefresh.isSelected = false
        ivBack?.isClickable = false
        ivNext?.isClickable = false
        ivRefresh.isClickable = true
        // This id is what the web frame's BELOW rule refers to.
        relativeLayout.id = ID_NAVIGATION_BAR
        return relativeLayout
    }

    /**
     * A full-size white layer that starts GONE. As a side effect it assigns errTipsView, which the
     * cover methods toggle separately.
     */
    private fun createCoverView(): RelativeLayout {
        val relativeLayout = RelativeLayout(context.applicationContext)
        relativeLayout.setBackgroundColor(Color.WHITE)
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        relativeLayout.layoutParams = layoutParams
        errTipsView = createErrorTipView()
        relativeLayout.addView(errTipsView)
        relativeLayout.visibility = GONE
        return relativeLayout
    }


    /**
     * A centered vertical stack: a 92 by 92 failure icon, a timeout message, a check-network hint
     * and a refresh button. It starts GONE and is shown only by showCoverView(ERROR_TIP).
     */
    private fun createErrorTipView(): LinearLayout {
        val linearLayout = LinearLayout(context.applicationContext)
        linearLayout.orientation = LinearLayout.VERTICAL
        var layoutParams: RelativeLayout.LayoutParams
        layoutParams = RelativeLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        linearLayout.layoutParams = layoutParams

        //图标
        var imageView = ImageView(context.applicationContext)
        imageView.setImageDrawable(
            com.torvinor.support.basewebview.common.utils.DrawableUtils.getDrawable(
                context,
                "sdk/img/states_failure_default.png",
                getPx(92),
                getPx(92)
            )
        )
        imageView.layoutParams =
            LinearLayout.LayoutParams(getPx(92), getPx(92)).also { it.gravity = Gravity.CENTER_HORIZONTAL }
        linearLayout.addView(imageView)

        //提示信息
        var textView = TextView(context.applicationContext)
        textView.text = Tools.getString("network_time_out")
        // Text sizes go through getPx and are then set in raw pixels, so no further scaling is
        // applied by the TextView.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_30).toFloat())
        textView.setTextColor(-0xdddddc)
        textView.gravity = Gravity.CENTER
        val timeOutTextParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The 209 side margins narrow the text area, so long messages wrap instead of spanning the
        // full width.
        timeOutTextParams.setMargins(getPx(209), getPx(30), getPx(209), 0)
        timeOutTextParams.gravity = Gravity.CENTER_HORIZONTAL
        textView.layoutParams = timeOutTextParams
        linearLayout.addView(textView)

        textView = TextView(context.applicationContext)
        textView.text = Tools.getString("check_network")
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_26).toFloat())
        textView.setTextColor(-0x676662)
        textView.gravity = Gravity.CENTER
        val checkNetworkTextParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        checkNetworkTextParams.setMargins(getPx(209), getPx(8), getPx(209), 0)
        checkNetworkTextParams.gravity = Gravity.CENTER_HORIZONTAL
        textView.layoutParams = checkNetworkTextParams
        linearLayout.addView(textView)

        //按钮
        val button = MainStyleButton(context.applicationContext)
        val buttonPs = LinearLayout.LayoutParams(getPx(660), getPx(75))
        buttonPs.topMargin = getPx(105)
        buttonPs.gravity = Gravity.CENTER_HORIZONTAL
        button.layoutParams = buttonPs
        button.setPadding(0, 0, 0, 0)
        button.text = Tools.getString("refresh")
        button.gravity = Gravity.CENTER
        button.setTextSize(getPx(Text.SIZE_30).toFloat())
        button.setTypeface(button.typeface, Typeface.BOLD)
        linearLayout.addView(button)
        // This reload does not set isWebRefreshing, so the following webLoadingStart hides the
        // WebView, unlike a reload from the navigation bar's refresh button.
        button.setOnClickListener { webView.reload() }
        // Only when SDKInfo.isNap() is true, the button dims to 0.8 alpha on press and returns to
        // 1.0 on release or cancel. Returning false leaves the event unconsumed so the click
        // listener still fires.
        if(SDKInfo.isNap()) {
            // pressed-state feedback
            button.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> button.alpha = 0.8f
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> button.alpha = 1.0f
                }
                false
            }
        }

        linearLayout.visibility = GONE
        return linearLayout
    }

    /**
     * The wrapper is 110 by 52, aligned to the bottom with a 15 margin. The image uses a
     * default/pressed drawable pair and forwards clicks to closeListener, doing nothing if none is
     * set.
     */
    private fun createNavCloseView(): RelativeLayout {
        val relativeLayout = RelativeLayout(context.applicationContext)
        var layoutParams =
            RelativeLayout.LayoutParams(
                ScreenUtils.getPx(context, 110),
                ScreenUtils.getPx(context, 52)
            )
        layoutParams.bottomMargin = ScreenUtils.getPx(context, 15)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        relativeLayout.layoutParams = layoutParams
        ivClose = ImageView(context.applicationContext).apply {
            isClickable = true
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(
                        this@BaseContentWebView.context,
                        "sdk/img/webview_nav_close_default.png",
                        ScreenUtils.getPx(this@BaseContentWebView.context, 110),
                        ScreenUtils.getPx(this@BaseContentWebView.context, 52)
                    ), DrawableUtils.getDrawable(
                        this@BaseContentWebView.context,
                        "sdk/img/webview_nav_close_pressed.png",
                        ScreenUtils.getPx(this@BaseContentWebView.context, 110),
                        ScreenUtils.getPx(this@BaseContentWebView.context, 52)
                    )
                )
            )
        }
        // A fresh params object for the image itself; the wrapper keeps the one assigned above.
        layoutParams = RelativeLayout.LayoutParams(
            ScreenUtils.getPx(context, 110),
            ScreenUtils.getPx(context, 52)
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        ivClose?.layoutParams = layoutParams
        ivClose?.scaleType = ImageView.ScaleType.FIT_CENTER
        ivClose?.setOnClickListener {
            closeListener?.onClick(it)
        }
        relativeLayout.addView(ivClose)
        return relativeLayout
    }

    /**
     * The wrapper carries ID_REFRESH and is pinned to the right and bottom edges, so next and back
     * anchor to it.
     */
    private fun createNavRefreshView(): RelativeLayout {
        val relativeLayout = RelativeLayout(context.applicationContext)
        var layoutParams = RelativeLayout.LayoutParams(
            ScreenUtils.getPx(context, 80),
            ScreenUtils.getPx(context, 56)
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = ScreenUtils.getPx(context, 12)
        relativeLayout.layoutParams = layoutParams
        relativeLayout.id = ID_REFRESH
        ivRefresh = ImageView(context.applicationContext).apply {
            isEnabled = true
            isClickable = true
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(
                        this@BaseContentWebView.context,
                        "sdk/img/webview_nav_refresh_default.png",
                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                    ), DrawableUtils.getDrawable(
                        this@BaseContentWebView.context,
                        "sdk/img/webview_nav_refresh_pressed.png",
                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                    )
                )
            )
        }
        layoutParams = RelativeLayout.LayoutParams(
            ScreenUtils.getPx(context, 80),
            ScreenUtils.getPx(context, 56)
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        ivRefresh.layoutParams = layoutParams
        ivRefresh.scaleType = ImageView.ScaleType.FIT_CENTER
        // Reloads the page, then sets the refresh flag that webLoadingStart reads to keep the page
        // visible during the reload.
        ivRefresh.setOnClickListener {
            webView.reload()
            isWebRefreshing = true
        }
        relativeLayout.addView(ivRefresh)
        return relativeLayout
    }

    /**
     * Sits 18 left of refresh and uses default, pressed and disabled drawables. A click moves
     * forward only when history allows it.
     */
    private fun createNavNextView(): RelativeLayout {
        val relativeLayout = RelativeLayout(context.applicationContext)
        var layoutParams = RelativeLayout.LayoutParams(
            ScreenUtils.getPx(context, 80),
            ScreenUtils.getPx(context, 56)
        )
        layoutParams.rightMargin = ScreenUtils.getPx(context, 18)
        layoutParams.addRule(RelativeLayout.LEFT_OF, ID_REFRESH)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = ScreenUtils.getPx(context, 12)
        relativeLayout.layoutParams = layoutParams
        relativeLayout.id = ID_NEXT
        ivNext = ImageView(context.applicationContext).apply {
            isClickable = true
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(
                        this@BaseContentWebView.context,
                        "sdk/img/webview_nav_right_default.png",
                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                    ),
                    DrawableUtils.getDrawable(
                        this@BaseContentWebView.context,
                        "sdk/img/webview_nav_right_pressed.png",
                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                    ),
                    DrawableUtils.getDrawable(
                        this@BaseContentWebView.context,
                        "sdk/img/webview_nav_right_disable.png",
                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                    )
                )
            )
        }
        layoutParams = RelativeLayout.LayoutParams(
            ScreenUtils.getPx(context, 80),
            ScreenUtils.getPx(context, 56)
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        ivNext?.layoutParams = layoutParams
        ivNext?.scaleType = ImageView.ScaleType.FIT_CENTER
        ivNext?.setOnClickListener {
            if (webView.canGoForward()) {
                webView.goForward()
            }
        }
        relativeLayout.addView(ivNext)
        // Only the image is hidden; the wrapper keeps its space, so back stays in the same place.
        if (isOsPassportV2URL) {
            ivNext?.visibility = GONE
        }
        return relativeLayout
    }

    // 会有动画先执行退出动画，然后执行 close window 任务
    fun closeAfterAnimation(action: () -> Unit) {
        // 仅在动画开启情况下有效
        if(webViewFadeInOutAnimationView != null && webviewAnimationEnable()){
            // The close action runs after the hide animation when the fade helper exists and
            // animations are enabled; otherwise it runs at once.
            webViewFadeInOutAnimationView?.startHideAnimation { action() }
        }else{
            action()
        }
    }

    /**
     * Read once while the back button is built: false anchors back LEFT_OF refresh instead of
     * next. It does not stop the next button from being created.
     */
    open fun hasNextBtn(): Boolean {
        return true
    }

    /**
     * Built the same way as next, but anchored through hasNextBtn at build time.
     */
    private fun createNavBackView(): RelativeLayout {
        val relativeLayout = RelativeLayout(context.applicationContext)
        var layoutParams = RelativeLayout.LayoutParams(
            ScreenUtils.getPx(context, 80),
            ScreenUtils.getPx(context, 56)
        )
        layoutParams.rightMargin = ScreenUtils.getPx(context, 18)
        layoutParams.addRule(
            RelativeLayout.LEFT_OF,
            if (hasNextBtn()) ID_NEXT else ID_REFRESH
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = ScreenUtils.getPx(context, 12)
        relativeLayout.layoutParams = layoutParams
        relativeLayout.id = ID_BACK
        ivBack = ImageView(context.applicationContext).apply {
            isClickable = true
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(
                        this@BaseContentWebView.context,
                        "sdk/img/webview_nav_left_default.png",
                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                    ),
                    DrawableUtils.getDrawable(
                        this@BaseContentWebView.context,
                        "sdk/img/webview_nav_left_pressed.png",
                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                    ),
                    DrawableUtils.getDrawable(
                        this@BaseContentWebView.context,
                        "sdk/img/webview_nav_left_disable.png",
                        ScreenUtils.getPx(this@BaseContentWebView.context, 80),
                        ScreenUtils.getPx(this@BaseContentWebView.context, 56)
                    )
                )
            )
        }
        layoutParams = RelativeLayout.LayoutParams(
            ScreenUtils.getPx(context, 80),
            ScreenUtils.getPx(context, 56)
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        ivBack?.layoutParams = layoutParams
        ivBack?.scaleType = ImageView.ScaleType.FIT_CENTER
        // A registered backListener replaces the default history navigation completely; only
        // without one does the button call goBack, and only when history allows it.
        ivBack?.setOnClickListener {
            if (backListener != null) {
                backListener?.onClick(it)
            } else if (webView.canGoBack()) {
                webView.goBack()
            }
        }
        relativeLayout.addView(ivBack)
        return relativeLayout
    }

    /**
     * Shorthand for ScreenUtils.getPx with this view's context, used by the error tip builder.
     */
    private fun getPx(dp: Int): Int {
        return ScreenUtils.getPx(context, dp)
    }

    /**
     * The show animation is requested on every attach. The FPS timer starts only if
     * createWebParentView has already run.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startShowWebviewAnimation()
        if(::fpsTimer.isInitialized) {
            fpsTimer.startTimer()
        }
    }

    /**
     * Closes the FPS timer on detach; a later re-attach calls startTimer again on the same timer.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if(::fpsTimer.isInitialized) {
            fpsTimer.closeTimer()
        }
    }

    /**
     * Keeps only the bottom inset (the IME on Android R and later, the system window bottom before).
     */
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        // On R and later, the result holds only a systemBars entry whose bottom equals the
        // keyboard height, so status and navigation bar insets are dropped. For example, an 800px
        // keyboard gives (0, 0, 0, 800), and no keyboard gives all zeros. Before R, the system
        // window bottom, which covers both the navigation bar and the keyboard, is kept.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bottomInset = insets.getInsets(WindowInsets.Type.ime()).bottom
            super.onApplyWindowInsets(
                WindowInsets.Builder().setInsets(
                    WindowInsets.Type.systemBars(),
                    Insets.of(0, 0, 0, bottomInset)
                ).build()
            )
        } else {
            super.onApplyWindowInsets(
                insets.replaceSystemWindowInsets(
                    0,
                    0,
                    0,
                    insets.systemWindowInsetBottom
                )
            )
        }
    }

    /**
     * Called exactly once, from createWebParentView, between the two tracker calls. The returned
     * view's layout params and visibility are then set by this class.
     */
    abstract fun initWebView(context: Context): WebView

    /**
     * With animations on, this restarts the animated loader; otherwise it shows the static image.
     */
    override fun startLoadingAnimation() {
        if (webviewAnimationEnable()) {
            webViewLoadingAnimationView?.startLoadingAnimation()
        } else {
            ivLoading.visibility = VISIBLE
        }
    }

    /**
     * Without animations, success and error both just hide the static image.
     */
    override fun loadingSuccessAnimation() {
        if (webviewAnimationEnable()) {
            webViewLoadingAnimationView?.loadingSuccessAnimation()
        } else {
            ivLoading.visibility = GONE
        }
    }

    override fun loadingErrorAnimation() {
        if (webviewAnimationEnable()) {
            webViewLoadingAnimationView?.loadingErrorAnimation()
        } else {
            ivLoading.visibility = GONE
        }
    }


    /**
     * Does nothing when animations are off or before the fade helper has been created by
     * createWebParentView.
     */
    override fun startShowWebviewAnimation() {
        if (webviewAnimationEnable()) {
            webViewFadeInOutAnimationView?.startShowWebviewAnimation()
        }
    }

    /**
     * Checked again on each call, so forceNoAnimation takes effect at once. However, the loading
     * animation view exists only if animations were enabled when the tree was built.
     */
    fun webviewAnimationEnable(): Boolean {
        return ComboInternal.info().webviewAnimationEnable && !forceNoAnimation
    }

    /**
     * Selects what showCoverView displays: the error panel or an empty white cover.
     */
    enum class CoverViewType {
        ERROR_TIP, EMPTY;

    }
}
