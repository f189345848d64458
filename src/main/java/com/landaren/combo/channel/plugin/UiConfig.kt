/*
 * Converts a design pixel value to screen pixels; the context argument is ignored in favour of the
 * game activity.
 */
package com.landaren.combo.channel.plugin

import android.content.Context
import com.torvinor.support.basewebview.common.utils.ScreenUtils

object UiConfig {
    @JvmStatic
    @Synchronized
    fun getDesignPx(context: Context?, px: Float): Int {
        return ScreenUtils.getDesignPx(AppConfig.gameActivity(), px)
    }
}
