/*
 * Always stores the constant "Android" under the os key, independent of the Context and of any
 * device property.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey

internal class OperatingSystemPiece : CollectPiece {
    override fun doCollect(context: Context): String {
        return "Android"
    }

    override val name: String = CommonParamKey.OS
}
