/*
 * Reads Build.BRAND, not Build.MANUFACTURER, for the manufacturer key, so the stored value is the
 * brand string the device reports.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import android.os.Build
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey

internal class ManufacturerPiece :CollectPiece{

    override fun doCollect(context: Context): String? {
        return Build.BRAND
    }

    override val name: String = CommonParamKey.MANUFACTURER
}
