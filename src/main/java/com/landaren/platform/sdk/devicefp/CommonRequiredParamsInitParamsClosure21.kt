/*
 * Reports the default display's size in pixels as width, then "x", then height.
 */
package com.landaren.platform.sdk.devicefp

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

internal object CommonRequiredParamsInitParamsClosure21 : (Context) -> String {
    override fun invoke(it: Context): String {
        val wm = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        // For example, a 1080 by 2340 display yields "1080x2340".
        return "$screenWidth" + "x" + "$screenHeight"
    }

}
