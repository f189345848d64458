/*
 * A full-screen, title-less dialog tied to an Activity and meant to be subclassed. Callers run
 * prepareWindow before showing it: the window becomes transparent, fullscreen and hardware
 * accelerated, and touches outside it reach the windows behind. On Android 9 and later the dialog
 * copies the activity's display cutout mode. In portrait with short-edges mode, it reports the top
 * safe inset through the overridable showSafeInsetHeight once the decor view has been laid out.
 * onStart applies the shared font to the decor view on each start, and hideSystemUI switches the
 * window to sticky immersive mode.
 */
package com.torvinor.module.notice

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.DisplayCutout
import android.view.View
import android.view.WindowManager
import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.font.ComboFontManager

/**
 * Deprecation warnings are silenced for the systemUiVisibility flags used in hideSystemUI.
 */
@Suppress("DEPRECATION")
open class BaseDialog(val activity: Activity) :
    Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen) {

    /**
     * 配置Dialog的窗口属性
     */
    internal fun prepareWindow() {
        ComboLog.d("Preparing window layout for web view dialog.")
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        // 9.0及以上适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val oldValue = activity.window?.attributes?.layoutInDisplayCutoutMode
            val params = window?.attributes
            // The !! throws NullPointerException when the activity has no window or attributes, so
            // the activity must already be attached when this runs.
            params?.layoutInDisplayCutoutMode = oldValue!!
            window?.setAttributes(params)
            if (oldValue == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES &&
                activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            ) {
                // Posting delays the read until the decor view is attached, because
                // rootWindowInsets is null before then.
                window?.decorView?.post {
                    val cutout: DisplayCutout? =
                        window?.decorView?.rootWindowInsets?.displayCutout
                    // A null cutout means the display has no notch, so no inset is reported.
                    if (cutout == null) {
                        ComboLog.e("cutout==null, is not notch screen")
                    } else {
                        showSafeInsetHeight(cutout.safeInsetTop)
                    }
                }
            }
        }
    }

    /**
     * Receives the top safe inset in pixels; the base version only logs it, and overrides can use
     * it to move content below the notch.
     */
    open fun showSafeInsetHeight(height: Int) {
        ComboLog.d("show safe inset height :$height")
    }

    override fun onStart() {
        super.onStart()
        // 设置字体
        window?.decorView?.let {
            ComboFontManager.applyFont(
                it,
                ComboFontManager.getFontEntirePath(it.context),
                ComboFontManager.createTypeface(it.context)
            )
        }
    }

    internal fun hideSystemUI() {
        // The LAYOUT flags keep content sized as if the bars were hidden, so it does not jump when
        // they appear; with IMMERSIVE_STICKY a swipe shows the bars only briefly before they hide
        // again.
        window?.decorView?.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
    }
}
