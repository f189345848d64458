/*
 * Stores the application context's package name under pkgname; the safe call yields null if
 * applicationContext is null, which collect turns into "Unknown".
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey

internal class PackageNamePiece : CollectPiece {

    override fun doCollect(context: Context): String? {
        return context.applicationContext?.packageName
    }

    override val name: String = CommonParamKey.PACKAGE_NAME
}
