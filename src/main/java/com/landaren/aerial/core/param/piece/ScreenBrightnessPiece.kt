/*
 * Stores DeviceUtil.getScreenBrightness as text under screen_brightness; the safe call keeps a
 * null reading null, so collect records "Unknown", not the text "null".
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey
import com.landaren.aerial.core.param.util.DeviceUtil

internal class ScreenBrightnessPiece :CollectPiece{
    override fun doCollect(context: Context) = DeviceUtil.getScreenBrightness(context)?.toString()

    override val name: String = CommonParamKey.SCREEN_BRIGHTNESS
}
