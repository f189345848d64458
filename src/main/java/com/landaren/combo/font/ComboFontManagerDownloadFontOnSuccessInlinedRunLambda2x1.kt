/*
 * Completion callback for one font download. On success it prefers downloaded fonts, registers
 * saveFileName as ready, records its md5 and purges invalid fonts; failure changes nothing.
 */
package com.landaren.combo.font

import kotlin.jvm.functions.Function2

internal class ComboFontManagerDownloadFontOnSuccessInlinedRunLambda2x1(
    private val saveFileName: String,
    private val owner: ComboFontManagerDownloadFontClosure2,
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, md5: String?) {
        if (success) {
            ComboFontManager.useAssetsFont = false
            ComboFontManager.readyFontPath.add(saveFileName)
            ComboFontManager.updateFontDownload(owner.context, saveFileName, md5)
            ComboFontManager.cleanInvalidFonts(owner.context)
        }
    }
}
