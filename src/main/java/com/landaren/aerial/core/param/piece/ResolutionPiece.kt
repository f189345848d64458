/*
 * Stores the string from DeviceUtil.getResolution under the resolution key; its format is decided
 * by DeviceUtil and passed through unchanged.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey
import com.landaren.aerial.core.param.util.DeviceUtil

internal class ResolutionPiece : CollectPiece {
    override fun doCollect(context: Context) = DeviceUtil.getResolution(context)

    override val name: String = CommonParamKey.RESOLUTION
}
