/*
 * Stores the value from DeviceUtil.getAndroidId under the androidid key; a null or empty result
 * becomes "Unknown" in CollectPiece.collect.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey
import com.landaren.aerial.core.param.util.DeviceUtil

internal class AndroidIdPiece : CollectPiece {

    override val name: String = CommonParamKey.ANDROID_ID

    override fun doCollect(context: Context)= DeviceUtil.getAndroidId(context)
}
