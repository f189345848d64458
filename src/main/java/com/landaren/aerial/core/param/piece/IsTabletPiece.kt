/*
 * Writes the result of DeviceUtil.isTablet under istablet through toString, so the stored text is
 * never null, even for a null result.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey
import com.landaren.aerial.core.param.util.DeviceUtil

internal class IsTabletPiece : CollectPiece {
    override fun doCollect(context: Context): String? {
        return DeviceUtil.isTablet(context).toString()
    }

    override val name: String = CommonParamKey.IS_TABLET
}
