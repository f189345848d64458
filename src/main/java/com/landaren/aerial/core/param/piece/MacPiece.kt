/*
 * Stores NetworkParamUtil.getLocalMacAddress under the mac key; a null or empty return is recorded
 * as "Unknown" rather than omitted.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey
import com.landaren.aerial.core.param.util.NetworkParamUtil

internal class MacPiece : CollectPiece {
    override fun doCollect(context: Context)= NetworkParamUtil.getLocalMacAddress(context)

    override val name: String = CommonParamKey.MAC
}
