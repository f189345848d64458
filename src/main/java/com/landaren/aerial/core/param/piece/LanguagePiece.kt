package com.landaren.aerial.core.param.piece

import android.content.Context
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.CommonParamKey
import java.util.Locale

/**
 * Reports the system language as a BCP 47 tag, e.g. "zh-CN".
 */
internal class LanguagePiece : CollectPiece {
    override fun doCollect(context: Context): String? {
        return Locale.getDefault().toLanguageTag()
    }

    override val name: String = CommonParamKey.LANGUAGE
}
