package com.landaren.sdk.hoyolink.internal.floatview.screentools

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect

/**
 * Screen sizes for the floating back button, in pixels.
 */
object ScreenTools {

    fun getScreenWidth(activity: Activity): Int = activity.resources.displayMetrics.widthPixels

    fun getScreenHeight(activity: Activity): Int = activity.resources.displayMetrics.heightPixels

    fun getDp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** 0 when the system names no status bar height. */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** 刘海区域，没有刘海时为 null */
    fun getLiuHaiRect(activity: Activity): Rect? = LiuHaiScreenUtils.getNotchRect(activity)
}
