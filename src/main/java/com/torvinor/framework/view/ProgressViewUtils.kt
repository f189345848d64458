/*
 * Shows and hides a full-screen loading overlay, choosing the path from the current config. When
 * isOversea is set, both calls go to the replaceable UI named "Common.Loading", and errors are
 * only logged. Otherwise one lazily created FullScreenProgress is detached from any old parent and
 * added to the activity's decor view on the UI thread. The Window overloads do the same with a
 * second, separate instance and run on the calling thread. Each hide detaches the overlay but
 * keeps the instance for reuse.
 */
package com.torvinor.framework.view

import android.app.Activity
import android.view.ViewGroup
import android.view.Window
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/**
 * 全屏进度条
 */
object ProgressViewUtils {
    /**
     * Built from the application context so it can be reused across activities; only the Activity
     * overloads use it.
     */
    private var progressBar: FullScreenProgress? = null
    /**
     * Built from the first window's context and reused for later windows; only the Window
     * overloads use it.
     */
    private var winProgressBar: FullScreenProgress? = null

    fun show(activity: Activity?) {
        // Oversea mode ignores the activity, so a null activity still shows the replaceable
        // loading UI.
        if (ConfigCenter.currentConfig().isOversea) {
            try {
                ReplaceableUIManager.getInterfaceEvent("Common.Loading").showUI()
            } catch (e: Throwable) {
                LogUtils.d("show loading error")
            }
        } else {
            if(activity == null){
                return
            }
            activity.runOnUiThread {
                val window = activity.window
                val decorView = window.decorView
                if (decorView is ViewGroup) {
                    if (progressBar == null) {
                        progressBar = FullScreenProgress(activity.applicationContext)
                    }
                    // A view can have only one parent, so the bar is removed from its previous
                    // decor view, possibly another activity's, before being added. Calling show
                    // twice therefore moves the bar instead of failing.
                    progressBar?.let { bar ->
                        bar.parent?.let {
                            (it as ViewGroup).removeView(bar)
                        }
                        decorView.addView(bar)
                    }
                }
            }
        }
    }

    fun hide(activity: Activity?) {
        if (ConfigCenter.currentConfig().isOversea) {
            try {
                ReplaceableUIManager.getInterfaceEvent("Common.Loading").closeUI()
            } catch (e: Throwable) {
                LogUtils.d("close loading error")
            }
        } else {
            if(activity == null){
                return
            }
            // Removes the bar from whatever parent holds it; the instance is kept for the next
            // show. The bar is looked up on the UI thread, after a show posted before this hide.
            activity.runOnUiThread {
                progressBar?.let { bar ->
                    val window = activity.window
                    val decorView = window.decorView
                    if (decorView is ViewGroup) {
                        bar.parent?.let {
                            (it as ViewGroup).removeView(bar)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs directly on the caller's thread with no runOnUiThread, so it needs to be called on the
     * thread that owns the window's views.
     */
    fun show(window: Window?) {
        if(window == null){
            return
        }
        val decorView = window.decorView
        if (decorView is ViewGroup) {
            if (winProgressBar == null) {
                winProgressBar = FullScreenProgress(window.context)
            }
            winProgressBar?.let { bar ->
                bar.parent?.let {
                    (it as ViewGroup).removeView(bar)
                }
                decorView.addView(bar)
            }
        }
    }

    fun hide(window: Window?) {
        if(window == null){
            return
        }
        // Detaches the bar from whatever parent holds it, even if that is not this window's decor
        // view; nothing happens if show(window) was never called.
        winProgressBar?.let { bar ->
            val decorView = window.decorView
            if (decorView is ViewGroup) {
                bar.parent?.let {
                    (it as ViewGroup).removeView(bar)
                }
            }
        }
    }

}
