/*
 * Shows the text given to the constructor in a TipsLayout inside an AlertDialog pinned to the top
 * centre of the screen, with a transparent background and no dimming behind it. The layout is
 * created in init, so it already exists when onCreate sets it as the content view. onCreate can be
 * redirected whole through m__m at index 0; otherwise it calls super.onCreate, then sets the
 * content and adjusts the window, fetching getWindow() again and null-checking it before each
 * change.
 */
package com.landaren.combo.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import com.torvinor.support.basewebview.common.utils.ScreenUtils
import com.landaRen.support.utils.StatusBarUtils
import com.landaren.combo.views.TipsLayout
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class TipsDialog(activity: Activity, tips: String) : AlertDialog(activity) {
    @JvmField
    val mActivity: Activity
    @JvmField
    val mLayout: TipsLayout

    init {
        this.mActivity = activity
        // Built eagerly with the activity as its context, one layout per dialog.
        this.mLayout = TipsLayout(activity, tips)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(this.mLayout)
        var window = getWindow()
        if (window != null) {
            // Transparent background so only the TipsLayout's own drawing shows.
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        window = getWindow()
        if (window != null) {
            val layoutParams = window.getAttributes()
            if (layoutParams != null) {
                layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
        }
        // When the requested orientation equals 1, the tip sits below the status bar; a height of
        // zero or less falls back to 16 design pixels.
        if (this.mActivity.getRequestedOrientation() == 1) {
            var statusBarHeight = ScreenUtils.getStatusBarHeight(this.mActivity)
            window = getWindow()
            if (window != null) {
                val layoutParams = window.getAttributes()
                if (layoutParams != null) {
                    if (statusBarHeight <= 0) {
                        statusBarHeight = ScreenUtils.getDesignPx(getContext(), 16.0f)
                    }
                    layoutParams.y = statusBarHeight
                }
            }
        } else {
            window = getWindow()
            if (window != null) {
                val layoutParams = window.getAttributes()
                if (layoutParams != null) {
                    // For any other orientation the tip is placed a fixed 8 design pixels from the
                    // top, and x is shifted as well.
                    layoutParams.y = ScreenUtils.getDesignPx(getContext(), 8.0f)
                }
            }
            window = getWindow()
            if (window != null) {
                val layoutParams = window.getAttributes()
                if (layoutParams != null) {
                    // With a navigation bar, x is status bar height minus navigation bar height,
                    // e.g. 72 - 48 = 24, and is negative if the navigation bar is taller; without
                    // one, x is the status bar height.
                    layoutParams.x = if (ScreenUtils.checkDeviceHasNavigationBar(this.mActivity)) ScreenUtils.getStatusBarHeight(
                        this.mActivity
                    ) - ScreenUtils.getNavigationBarHeight(this.mActivity) else ScreenUtils.getStatusBarHeight(
                        this.mActivity
                    )
                }
            }
        }
        window = getWindow()
        if (window != null) {
            // Zero dim keeps the screen behind the tip at full brightness.
            window.setDimAmount(0.0f)
        }
        window = getWindow()
        if (window != null) {
            window.addFlags(1024)
        }
        window = getWindow()
        if (window != null) {
            window.addFlags(2)
        }
        window = getWindow()
        if (window != null) {
            window.setWindowAnimations(-1)
        }
        window = getWindow()
        if (window != null) {
            window.setSoftInputMode(18)
        }
        // Applied after the window flags have been set.
        StatusBarUtils.setTransparent(getWindow())
        // Outside touches cannot dismiss the tip, yet setCancelable(true) still lets the back key
        // cancel it.
        setCanceledOnTouchOutside(false)
        setCancelable(true)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
