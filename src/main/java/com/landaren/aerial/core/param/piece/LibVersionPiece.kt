/*
 * Reports a hard-coded version string under lib_version; the literal has to be edited by hand
 * whenever the library version changes.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey

internal class LibVersionPiece : CollectPiece {

    override fun doCollect(context: Context): String {
        return "0.1.4.4"
    }

    override val name: String = CommonParamKey.LIB_VERSION
}
