/*
 * Always reports the fixed string "Android" under lib, the same literal OperatingSystemPiece
 * stores under os.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey

internal class LibPiece : CollectPiece {
    override fun doCollect(context: Context): String {
        return "Android"
    }

    override val name: String = CommonParamKey.LIB
}
