/*
 * Base for full-screen dialogs that show a web page over an activity. prepareWindow makes the
 * window transparent, full screen and hardware accelerated, and keeps the keyboard from moving it.
 * hideSystemUI hides the status and navigation bars in sticky immersive mode, where a swipe shows
 * them only briefly.
 */
package com.torvinor.support.basewebview.common.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import com.torvinor.support.base.BaseLifeCyleDialog

/**
 * Full-screen, transparent dialog for a web page shown over the game. Android 13's back gesture
 * reaches onBackInvoked (BaseLifeCyleDialog).
 */
@Suppress("DEPRECATION")
abstract class BaseWebDialog(val activity: Activity) :
    BaseLifeCyleDialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen) {

    /**
     * 配置Dialog的窗口属性
     */
    fun prepareWindow() {
        // The transparent background lets the activity show through wherever the page itself is
        // transparent.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // ADJUST_NOTHING leaves the layout in place when the keyboard opens, so the page is
        // neither resized nor panned.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
    }

    fun hideSystemUI() {
        window?.decorView?.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
    }
}
