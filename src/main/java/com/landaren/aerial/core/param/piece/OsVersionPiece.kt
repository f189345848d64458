/*
 * Stores Build.VERSION.RELEASE, the version string such as "13", under osversion;
 * AndroidVersionPiece sends the numeric API level instead.
 */
package com.landaren.aerial.core.param.piece

import android.content.Context
import android.os.Build
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey

internal class OsVersionPiece : CollectPiece {
    override fun doCollect(context: Context): String? {
        return Build.VERSION.RELEASE
    }

    override val name: String = CommonParamKey.OS_VERSION
}
