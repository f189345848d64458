/*
 * Reports the platform API level as a decimal string under android_version, e.g. "33" for SDK_INT
 * 33; unlike OsVersionPiece it never yields null.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import android.os.Build
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey

internal class AndroidVersionPiece : CollectPiece {
    override fun doCollect(context: Context): String? {
       return Build.VERSION.SDK_INT.toString()
    }

    override val name: String = CommonParamKey.ANDROID_VERSION
}
