/*
 * Fills the deviceid key without reading any identifier, so the map always holds "Unknown" there
 * via strOrUnknown.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey

internal class ImeiPiece : CollectPiece {
    //不采集IMEI，上报为Unknown
    override fun doCollect(context: Context): String? = null

    override val name: String = CommonParamKey.DEVICE_ID
}
