/*
 * Stores DeviceUtil.getAudioVolume as text under audio_volume; the safe call keeps a null volume
 * null, which collect records as "Unknown".
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey
import com.landaren.aerial.core.param.util.DeviceUtil

internal class AudioVolumePiece : CollectPiece {
    override fun doCollect(context: Context)= DeviceUtil.getAudioVolume(context)?.toString()

    override val name: String = CommonParamKey.AUDIO_VOLUME
}
