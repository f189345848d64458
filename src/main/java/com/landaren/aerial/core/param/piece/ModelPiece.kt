/*
 * Records Build.MODEL under the model key; an empty model string is stored as "Unknown" by
 * collect.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import android.os.Build
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey

internal class ModelPiece :CollectPiece {
    override fun doCollect(context: Context)= Build.MODEL

    override val name: String = CommonParamKey.MODEL
}
