/*
 * Sets up a window to fill the screen with transparent status and navigation bars and a tinted
 * background, unless m__m redirects the call.
 */
package com.torvinor.support.base.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.support.utils.StatusBarUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object WindowUtils {
    @JvmField
    var m__m: RuntimeDirector?=null;
    fun onWindowCreate(window: Window) {
        if(null!=m__m&&m__m!!.isRedirect(0))
        	m__m!!.invocationDispatch(0, this, window);
        else {
            // MATCH_PARENT in both directions lets the DIM_BACKGROUND color cover the whole
            // screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setBackgroundDrawable(ColorDrawable(UIConfigCenter.Colors.DIM_BACKGROUND))
            // With the dim amount at zero, FLAG_DIM_BEHIND adds no extra darkening; the tint comes
            // from the background drawable.
            window.setDimAmount(0f)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setStatusBarColor(Color.TRANSPARENT)
            window.setNavigationBarColor(Color.TRANSPARENT)
            window.setWindowAnimations(-1)
            // The keyboard starts hidden and, when shown, resizes the window instead of covering
            // it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            StatusBarUtils.setTransparent(window)
        }
    }
}
