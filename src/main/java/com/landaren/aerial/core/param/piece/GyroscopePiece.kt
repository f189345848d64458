/*
 * Stores DeviceUtil.syncGetGyroscopeData under gyroData; the call runs directly on whichever
 * thread invokes collect and its string passes through.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey
import com.landaren.aerial.core.param.util.DeviceUtil

internal class GyroscopePiece : CollectPiece {

    override fun doCollect(context: Context) = DeviceUtil.syncGetGyroscopeData(context)

    override val name: String = CommonParamKey.GYRO_DATA
}
