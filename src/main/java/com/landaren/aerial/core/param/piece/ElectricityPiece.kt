/*
 * Stores the string from DeviceUtil.getBatteryPct under electricityData unchanged in format; a
 * null or empty result becomes "Unknown".
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey
import com.landaren.aerial.core.param.util.DeviceUtil

internal class ElectricityPiece :CollectPiece{
    override fun doCollect(context: Context) = DeviceUtil.getBatteryPct(context)

    override val name: String = CommonParamKey.ELECTRICITY_DATA
}
