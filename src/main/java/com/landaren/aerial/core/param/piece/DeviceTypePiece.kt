/*
 * Records Build.DEVICE under devicetype, distinct from Build.MODEL which ModelPiece reports; an
 * empty value becomes "Unknown".
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import android.os.Build
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey

internal class DeviceTypePiece :CollectPiece{
    override fun doCollect(context: Context)= Build.DEVICE

    override val name: String = CommonParamKey.DEVICE_TYPE
}
