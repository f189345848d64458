package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey

/**
 * Reports the host app's versionName; null (reported as "Unknown") when the package cannot be
 * read.
 */
internal class AppVersionPiece : CollectPiece {
    override fun doCollect(context: Context): String? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
    }

    override val name: String = CommonParamKey.APP_VERSION
}
